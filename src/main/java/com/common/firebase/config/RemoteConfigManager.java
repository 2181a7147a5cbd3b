package com.common.firebase.config;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.internal.firebase_remote_config.zzex;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.c;
import com.brinefen.keyboard.R;
import com.miriria.umeng.GoogleAnalyticsApp;

public final class RemoteConfigManager {
  private static RemoteConfigManager instance;

  public com.google.firebase.remoteconfig.a_2 remoteConfig;

  public static RemoteConfigManager getInstance() {
    if (instance == null) {
      instance = new RemoteConfigManager();
    }
    return instance;
  }

  private RemoteConfigManager() {
    remoteConfig = com.google.firebase.remoteconfig.a_2.a();
    c.a_2 builder = new c.a_2();
    builder.a = false;
    c remoteConfigSettings = builder.a();
    remoteConfig.a(remoteConfigSettings);
    remoteConfig.b(zzex.zza(remoteConfig.b, R.xml.firebase_remote_config_defaults));

    fetchConfig2();
  }

  public final void fetchConfig2() {
    Log.d("AppRemoteConfig", "fetchConfig()");
    remoteConfig.c()
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public final void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              Log.d("AppRemoteConfig", "Remote Config Fetch Succeeded");
              remoteConfig.b();
              final Intent intent = new Intent();
              intent.setAction("com.common.config.ACTION_UPDATE_CONFIG");
              GoogleAnalyticsApp.getAppContext()
                  .sendBroadcast(intent);
            } else {
              Log.d("AppRemoteConfig", "Remote Config Fetch failed");
            }

          }
        });
  }
}
