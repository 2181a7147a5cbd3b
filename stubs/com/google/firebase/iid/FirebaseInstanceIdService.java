// Stand-in for Firebase instance ids, which no registry serves: the token never changes, so
// onTokenRefresh is never called by the stand-in.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
