/*
 * Started service that routes a caller-ID request, carried in the start intent's extras, down one
 * of three paths. When ads are off or post-UI loading is set, it opens CallerIdActivity at once
 * with the extras plus call direction, zone, screen type and a postLoading flag. Otherwise it
 * hands the intent to CallerIdTask, first running a network check when no connection is seen.
 * Binding returns an empty local binder.
 */
package com.calldorado.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import core.CallerIdTask;
import core.Logger;
import core.NetworkCheckCallback;
import core.NetworkCheckTask;
import core.SdkCore;
import core.Utils;

import com.calldorado.ui.CallerIdActivity;

public class BannerloadingServiceTest extends Service {

    private static final String TAG = BannerLoadingService.class.getSimpleName();

    /**
     * Returned from every onBind call; it adds no methods of its own.
     */
    private final LocalBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Logger.log(TAG, "Start id: " + startId);

        // A start without an intent or without extras does nothing beyond logging, and still
        // returns START_STICKY.
        if (intent != null && intent.getExtras() != null) {
            if (!SdkCore.getInstance(getApplicationContext()).config.showAds || SdkCore.getInstance(getApplicationContext()).config.postUiLoading) {
                Logger.log(TAG, "Banner loading is post ui or user is premium");
                Bundle bundle = intent.getExtras();
                int where2goInt = bundle.getInt("where2go");
                boolean isBusiness = bundle.getBoolean("isBusiness");
                Logger.log(TAG, "IsBusiness value: " + isBusiness);
                Intent i = new Intent(this, CallerIdActivity.class);

                i.setFlags(343932932);

                // A where2go of 2 marks an incoming call; any other value, including an absent key
                // read as 0, marks it outgoing.
                if (where2goInt == 2) {
                    bundle.putBoolean("isIncoming", true);
                } else {
                    bundle.putBoolean("isIncoming", false);
                }

                bundle.putString("zone", CallerIdTask.getZone(intent));
                bundle.putInt("screen_type", CallerIdTask.getScreenType(intent));


                if (SdkCore.getInstance(getApplicationContext()).config.postUiLoading) {
                    bundle.putBoolean("postLoading", true);
                } else {
                    bundle.putBoolean("postLoading", false);
                }

                i.putExtras(bundle);

                // The activity starts only while the overlay warning state is 0; in any other
                // state the prepared intent is dropped.
                int showedWarningForOverlayPref = SdkCore.getInstance(getApplicationContext()).getOverlayPreferences().overlayWarningState;
                if (showedWarningForOverlayPref == 0) {
                    startActivity(i);
                }
            } else if (Utils.isNetworkAvailable(this)) {
                new CallerIdTask(getApplicationContext(), intent);
            } else if (!Utils.isNetworkAvailable(this)) {
                // No internet access
                NetworkCheckTask task = new NetworkCheckTask(this, new NetworkCheckCallback() {
                    @Override
                    public void onResult(boolean success) {
                        new CallerIdTask(getApplicationContext(), intent);
                        if (!success) {
                            SdkCore.getInstance(getApplicationContext()).config.setNetworkCheckFailed(true);
                        }
                    }
                });

                task.execute();
            }

        }
        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // may bring a null intent, which the guard above skips.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BANNER_FLOW_TAG", "BannerLoadingService - getting binder");
        return binder;
    }

    public final class LocalBinder extends Binder {

    }
}
