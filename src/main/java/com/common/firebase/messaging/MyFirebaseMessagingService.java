package com.common.firebase.messaging;

import android.os.Handler;
import android.os.Message;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.c;

import java.lang.ref.WeakReference;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private MessageHandler handler = new MessageHandler(this);

    @Override
    public final void a(RemoteMessage remoteMessage) {
        if (remoteMessage.a().size() > 0) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = remoteMessage;
            handler.sendMessage(msg);
        }

        if (remoteMessage.b == null && c.a(remoteMessage.a)) {
            remoteMessage.b = new RemoteMessage.b(remoteMessage.a, (byte) 0);
        }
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
