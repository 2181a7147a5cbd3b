// Stand-in for Firebase Cloud Messaging, which no registry serves. There is no push server: the
// service delivers what a caller hands it, i.e. each intent it is started with becomes a
// RemoteMessage whose data are the intent's string extras, passed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            RemoteMessage.Builder builder = new RemoteMessage.Builder(getPackageName());
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    builder.addData(key, (String) value);
                }
            }
            onMessageReceived(builder.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
