/*
 * Receives Firebase messages and passes those with a data payload to PushNotifier through a
 * Handler, always asking it to post a notification rather than open an activity. The Handler holds
 * the service only weakly, and onDestroy clears its queue, so a message still pending for a
 * destroyed service is dropped.
 */
package com.common.firebase.messaging;

import android.os.Handler;
import android.os.Message;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private MessageHandler handler = new MessageHandler(this);

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map is ignored, because the push type is read from the
        // data.
        if (remoteMessage.getData().size() > 0) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = remoteMessage;
            handler.sendMessage(msg);
        }

        remoteMessage.getNotification();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static final class MessageHandler extends Handler {

        private final WeakReference<MyFirebaseMessagingService> serviceRef;

        public MessageHandler(MyFirebaseMessagingService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyFirebaseMessagingService service = serviceRef.get();
            if (service != null) {
                if (msg.what == 0) {
                    PushNotifier.handlePush(service, (RemoteMessage) msg.obj, true);
                }
            }
        }
    }
}
