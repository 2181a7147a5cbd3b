// Stand-in for the caller-ID SDK, which no registry serves: there is no SDK reminder service here, so no reminder is set.
package common;

import android.content.Context;
import android.os.AsyncTask;

import com.calldorado.data.Search;

public class ReminderTask extends AsyncTask<Void, Void, Void> {
    public ReminderTask(Context context, String phoneNumber, long delay, Search search) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
