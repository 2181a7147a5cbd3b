// Stand-in for the Umeng push SDK, which no registry serves: there is no push server, so no message
// ever arrives; enabling answers success, registering never answers (no device token exists).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private Class<?> pushIntentServiceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public void onAppStart() {
    }
}
