/*
 * Application subclass that sets up process-wide services at start: crash handling, event tracking
 * and analytics SDKs, the Glide disk cache, Firebase remote config, push topics and static caches
 * read elsewhere. onCreate runs these steps in a fixed order, installing the crash handler first
 * and setting appContext before the caches and trackers that use it. Google Analytics trackers and
 * one SearchManager are created lazily behind synchronized getters and then reused. onTerminate
 * frees the SearchManager's resources, and onLowMemory destroys loaded ads.
 */
package com.miriria.umeng;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.inputmethod.latin.KeyCodeDispatcher;
import com.android.inputmethod.latin.kkuirearch.utils.AppInitializer;
import com.android.inputmethod.latin.kkuirearch.utils.TopMenuPromotionCache;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.common.crash.CrashHandler;
import com.common.firebase.config.RemoteConfigManager;
import com.common.firebase.messaging.PushNotifier;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.ixbenex.ads.AdLoadHelper;
import com.ixbenex.common.MavlSdkManager;
import com.solberen.bidder.AppMonet;
import com.solberen.bidder.AppMonetConfiguration;
import com.miriria.billing.BillingHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yahoo.search.yhssdk.settings.SearchSDKSettings;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KbdAdConfig;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;
import emoji.keyboard.emoticonkeyboard.tasks.BackgroundInitTask;
import emoji.keyboard.searchbox.SearchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GoogleAnalyticsApp extends MultiDexApplication {

    public static int launchCount;
    /**
     * Set in onCreate; getAppContext returns null for any caller that runs before that.
     */
    private static Context appContext;

    /**
     * Preference keys forced back to false whenever EventTracker reports a new version.
     */
    private String clickedPrefKeys[] = {"pref_suggestion_bar_sticker_clicked",
            "PREF_TOPMENU_SEARCH_CLICKED_ONCE"};
    /**
     * Builds a tracker on the first request for each TrackerName and returns the cached one
     * afterwards; synchronized so two first calls cannot build two trackers. Any name other than
     * APP_TRACKER gets the trending-search property id.
     */
    public final synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(getString(R.string.google_analytics_id));
            } else {
                t = analytics.newTracker(getString(R.string.google_analytics_trending_search_id));
            }
            // Advertising id collection is switched on once, when the tracker is created.
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes kept in secondary dex files can
        // load during onCreate.
        MultiDex.install(this);

    }

    /**
     * Only read and written inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public enum TrackerName {
        APP_TRACKER,
        TRENDING_WORDS_TRACKER,
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set uncaught exception handler for this application.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The previous default handler is stored in the crash handler before it is replaced, since
        // it can no longer be fetched afterwards.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        crashHandler.context = getApplicationContext();

        EventTracker.init(this);

        appContext = getApplicationContext();
        EventTracker.onAppCreate(appContext);

        FacebookSdk.sdkInitialize(getApplicationContext());

        ThemeResources.initPrefixes();
        // These static fields are filled here, so code that reads TopMenuPromotionCache must run
        // after onCreate.
        TopMenuPromotionCache.context = appContext;
        TopMenuPromotionCache.promotionItems = new ArrayList<>();
        TopMenuPromotionCache.tempPromotionItems = new ArrayList<>();
        TopMenuPromotionCache.httpClient = new AsyncHttpClient();

        MavlSdkManager.getInstance().initialize(this);
        new FlurryAgent.Builder().withLogEnabled(true)
                .build(this, getString(R.string.flurry_api_key));

        // Copies the billing state into preferences; this line only ever writes true and never
        // clears the flag.
        if (BillingHelper.isAdsRemoved(appContext)) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putBoolean("is_ads_remove", true).apply();
        }
        new SearchSDKSettings.Builder(getResources().getString(R.string.yahoo_dev_app_hspart),
                getResources().getString(R.string.yahoo_dev_app_hsimp))
                .setAppId(getString(R.string.yahoo_dev_app_id));

        Utils.loadMediaMaps(this);

        // mkdirs returns false when the directory already exists, and its result is not checked.
        File cacheDir = new File(KeyToneSettings.cachePath);
        cacheDir.mkdirs();
        // 100 * 1024 * 1024 = 104,857,600 bytes. diskCache must be assigned before the anonymous
        // build() below can return it.
        diskCache = DiskLruCacheWrapper.get(cacheDir, 100 * 1024 * 1024);
        // Glide.setup must come before the first Glide.get, or the custom disk cache is not
        // applied.
        Glide.setup(new GlideBuilder(this).setDiskCache(new DiskCache.Factory() {

            @Override
            public DiskCache build() {
                return diskCache;
            }
        }));
        // setup skips the manifest's GlideModules, so their loaders are registered here.
        for (GlideModule module : new ManifestParser(this).parse()) {
            module.registerComponents(this, Glide.get(this));
        }

        KeyCodeDispatcher.initialize(appContext);
        MobclickAgent.openActivityDurationTrack(false);
        // On a new version the click flags are cleared so those first-click states count again.
        if (EventTracker.isNewVersion(appContext)) {
            resetClickedFlags();
        }
        // The background task runs on its own plain thread, so onCreate does not wait for it.
        new Thread(new BackgroundInitTask(appContext)).start();
        EventTracker.recordAppStart(appContext);

        FirebaseApp.initializeApp(this);
        // Remote config is fetched only when a FirebaseApp exists; initializeApp creates none when
        // the Firebase options cannot be found.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            RemoteConfigManager.getInstance().fetchConfig2();
        }
        AppInitializer.getInstance(this).initialize();

        // Defaults to true, so push topics are subscribed until the user turns the preference off.
        boolean enablePushNotification = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("pref_key_enable_push_notification", true);
        if (enablePushNotification) {
            PushNotifier.subscribeNormalTopic();
            // The prime topic is subscribed only when isPrimeUser returns false.
            if (!BillingHelper.isPrimeUser(this)) {
                PushNotifier.subscribePrimeTopic();
            }
        }
        AppMonetConfiguration configuration = new AppMonetConfiguration.Builder()
                .applicationId("YOUR_APPMONET_APP_ID").disableBannerListener(true).build();
        AppMonet.init(this, configuration);

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                getResources().getString(R.string.umeng_message_secret));
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });


    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Holds the cache built in onCreate; the factory's build returns this same instance.
     */
    private DiskCache diskCache;


    @Override
    public void onTerminate() {
        // Locks on the same monitor as getSearchManager, so no manager is handed out while its
        // parts are being closed. Android calls onTerminate only in emulated process environments,
        // never on production devices.
        synchronized (this) {
            if (searchManager != null) {
                SearchManager manager = searchManager;
                // Each resource below is closed or released before its field is nulled, so a
                // second pass skips it.
                SearchManager.clearCache();
                if (manager.listener != null) {
                    manager.listener = null;
                }
                if (manager.sources != null) {
                    manager.sources.close();
                    manager.sources = null;
                }
                if (manager.shortcuts != null) {
                    manager.shortcuts.close();
                    manager.shortcuts = null;
                }
                if (manager.executor != null) {
                    manager.executor.release();
                    manager.executor = null;
                }
            }
        }
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        MavlSdkManager.getInstance().handleLowMemory();
        // Destroys the ad for every KbdAdConfig value, so ads must be loaded again after low
        // memory.
        for (KbdAdConfig cfg : KbdAdConfig.values()) {
            AdLoadHelper.destroyAd(cfg);
        }

        super.onLowMemory();
    }

    // keep an instance of SearchManager in the application.
    private SearchManager searchManager;
    /**
     * Creates the manager on first use and returns the same instance afterwards, until the process
     * ends.
     */
    public final synchronized SearchManager getSearchManager() {
        if (searchManager == null) {
            searchManager = new SearchManager(this);
        }
        return searchManager;
    }

    /**
     * Writes false for each key with its own edit and asynchronous apply.
     */
    private void resetClickedFlags() {
        for (int i = 0; i < clickedPrefKeys.length; i ++) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean(clickedPrefKeys[i], false).apply();
        }
    }

}
