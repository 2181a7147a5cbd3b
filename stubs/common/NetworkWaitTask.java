// Stand-in for the caller-ID SDK, which no registry serves: answers whether the network is connected.
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class NetworkWaitTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final NetworkWaitCallback callback;

    public NetworkWaitTask(Context context, NetworkWaitCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        callback.onResult(connected);
    }
}
