package com.ixbenex.common;

import android.app.Application;
import android.content.Context;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.common.config.MavlConfigManager;

/**
 * Entry point of the ad and config SDK: keeps the application context, the remote config manager
 * and starts the ad manager.
 */
public class MavlSdkManager {

    private static final MavlSdkManager INSTANCE = new MavlSdkManager();

    private Context mContext;
    private MavlConfigManager mConfigManager;

    private MavlSdkManager() {
    }

    public static MavlSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is kept before the config manager is built, because the remote config reads
     * its defaults through getContext().
     */
    public synchronized void initialize(Application application) {
        if (mContext != null) {
            return;
        }
        mContext = application.getApplicationContext();
        mConfigManager = new MavlConfigManager(mContext);
        MavlAdManager.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public MavlConfigManager getConfigManager() {
        return mConfigManager;
    }

    /**
     * Drops the config listeners that are still waiting for a value.
     */
    public void handleLowMemory() {
        if (mConfigManager != null) {
            mConfigManager.clean();
        }
    }
}
