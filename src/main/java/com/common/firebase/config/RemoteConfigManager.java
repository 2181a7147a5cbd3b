/*
 * Wraps the Firebase Remote Config instance in a lazily created singleton, and building it starts
 * a fetch at once. A successful fetch activates the new values and announces them with the
 * com.common.config.ACTION_UPDATE_CONFIG broadcast. Other code can then re-read keys from
 * remoteConfig, such as the crash dialog flag.
 */
package com.common.firebase.config;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brinefen.keyboard.R;
import com.miriria.umeng.GoogleAnalyticsApp;

public final class RemoteConfigManager {
  private static RemoteConfigManager instance;

  public FirebaseRemoteConfig remoteConfig;

  public static RemoteConfigManager getInstance() {
    if (instance == null) {
      instance = new RemoteConfigManager();
    }
    return instance;
  }

  private RemoteConfigManager() {
    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
    builder.setDeveloperModeEnabled(false);
    FirebaseRemoteConfigSettings remoteConfigSettings = builder.build();
    remoteConfig.setConfigSettings(remoteConfigSettings);
    // Until a fetch has been activated, getBoolean and the other reads are answered from these
    // bundled XML defaults.
    remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

    fetchConfig2();
  }

  public final void fetchConfig() {
    fetchConfig2();
  }

  public final void fetchConfig2() {
    Log.d("AppRemoteConfig", "fetchConfig()");
    remoteConfig.fetch()
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public final void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              Log.d("AppRemoteConfig", "Remote Config Fetch Succeeded");
              // Fetched values take effect only after this activation, so the broadcast is sent
              // afterwards and receivers read the new values.
              remoteConfig.activateFetched();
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
