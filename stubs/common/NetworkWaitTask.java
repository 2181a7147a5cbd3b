// Stand-in for the caller-ID SDK, which no registry serves: answers whether the network is connected.
package common;

import android.content.Context;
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
        return DimensionUtils.isNetworkConnected(context);
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        callback.onResult(connected);
    }
}
