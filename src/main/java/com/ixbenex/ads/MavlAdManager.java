/*
 * Holds a process-wide singleton that starts the Google Mobile Ads SDK and the MoPub SDK, and
 * keeps per-ad-id native policy maps loaded from remote config. MoPub starts with mediation
 * settings, a shared list of adapter networks and any advanced bidders found on the classpath.
 * init must run first because it stores the context that initMopubSdk needs, and initMopubSdk
 * gives up when that context is gone. registerActivity and unregisterActivity track an Activity
 * that initMopubSdk prefers over the stored context while it is still live. updateAdConfig fills
 * the two policy maps asynchronously, and the getters hand out the live maps rather than copies.
 */
package com.ixbenex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenex.ads.entity.NativePolicyChannelData;
import com.ixbenex.ads.entity.NativePolicyChannelEntity;
import com.ixbenex.ads.entity.NativePolicyData;
import com.ixbenex.ads.entity.NativePolicyEntity;
import com.ixbenex.common.AppUtils;
import com.ixbenex.common.MavlLog;
import com.ixbenex.common.MavlSdkManager;
import com.ixbenex.common.ReflectionUtils;
import com.ixbenex.common.config.MavlConfigErrorCode;
import com.ixbenex.common.config.MavlConfigManager;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubAdvancedBidder;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.FacebookRewardedVideo;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 广告管理器
 */
public class MavlAdManager {

    private static final String TAG = "MavlAdManager";

    /**
     * Fully qualified adapter class names. The three rewarded names go into the network list given
     * to SdkConfiguration, and only the AerServ one is first checked for presence with
     * ReflectionUtils.classFound.
     */
    private static final String CUSTOM_REWARDED_AERSERV_ADAPTER = "com.mopub.mobileads.AerServCustomEventRewardedInterstitial";
    private static final String CUSTOM_REWARDED_FAN_ADAPTER = "com.mopub.mobileads.FacebookRewardedVideo";
    private static final String CUSTOM_REWARDED_GOOGLE_ADAPTER = "com.mopub.mobileads.GooglePlayServicesRewardedVideo";

    /**
     * Bidder class names loaded by name in buildBidder; any that cannot be found are left out of
     * the configuration.
     */
    private static final String CUSTOM_INTERSTITIAL_FAN_BIDDING = "com.mopub.mobileads.FacebookAdvancedBidder";
    private static final String CUSTOM_INTERSTITIAL_ADCOLONY_BIDDING = "com.mopub.mobileads.AdColonyAdvancedBidder";
    private static final String CUSTOM_INTERSTITIAL_TAPJOY_BIDDING = "com.mopub.mobileads.TapjoyAdvancedBidder";

    /**
     * Static, so the list outlives any single init call and only grows. addNetworkToInit keeps it
     * free of duplicates and in insertion order, and the same list object is handed to every
     * SdkConfiguration builder.
     */
    private static final List<String> mNetworksToInit = new LinkedList<>();

    /**
     * Weak, so the stored context can be collected, after which getAppContext returns null and
     * init is allowed to run again.
     */
    private WeakReference<Context> mContext;
    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Config manager keys whose string values are JSON documents parsed with Gson into
     * NativePolicyData and NativePolicyChannelData.
     */
    private static final String JSON_NATIVE_POLICY = "json_native_policy";
    private static final String JSON_NATIVE_CHANNEL_POLICY = "json_native_channel_policy";

    /**
     * Native 广告使用策略，按广告 id 保存
     */
    private Map<String, NativePolicyEntity> mNativeClickConfig = new HashMap<>();
    /**
     * Channel policy keyed by entity.id, filled the same way as mNativeClickConfig; a later entity
     * with the same id replaces the earlier one.
     */
    private Map<String, NativePolicyChannelEntity> mNativeChannelConfig = new HashMap<>();

    /**
     * 获取广告管理器实例
     *
     * @return 广告管理器
     */
    public static final MavlAdManager getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // the JVM class-initialisation rules keep it single.
        return MavlAdManagerHolder.INSTANCE;
    }

    /**
     * SDK 初始化
     * @param context 上下文环境
     * @see #destroy()
     */
    public static void init(Context context) {
        MavlAdManager mgr = getInstance();
        // Runs the setup only when no live context is stored, so repeated calls are no-ops until
        // the previous context is collected; destroy does not reset this.
        if (mgr.mContext == null || mgr.mContext.get() == null) {
            mgr.mContext = new WeakReference<>(context);
            mgr.initAdSdk(context);
        }
    }

    public Context getAppContext() {
        return mContext != null ? mContext.get() : null;
    }

    /**
     * Returns the field itself, so callers see later refills and the clear-then-put window in
     * updateAdConfig.
     */
    public Map<String, NativePolicyEntity> getNativePolicy() {
        return mNativeClickConfig;
    }

    public Map<String, NativePolicyChannelEntity> getNativeChannelPolicy() {
        return mNativeChannelConfig;
    }

    /**
     * Both requests are asynchronous; the maps change only when the config manager calls
     * onUpdateSuccess, and cached or failed results leave them untouched.
     */
    public void updateAdConfig() {
        getFBNativeConfig();
        getFBNativeChannelConfig();
    }

    private void getFBNativeConfig(){
        MavlSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_POLICY,
                new MavlConfigManager.MavlConfigListener(){
                    @Override
                    public void onUpdateSuccess(MavlConfigManager.ConfigType configType, String s,
                                                Object o) {
                        if (o == null) {
                            return;
                        }
                        // The value is cast without a type check, so a non-String value throws
                        // ClassCastException here, outside the try block.
                        String config = (String)o;
                        if (!TextUtils.isEmpty(config)) {
                            try {
                                Gson gson = new Gson();
                                NativePolicyData data = gson.fromJson(
                                        config,
                                        new TypeToken<NativePolicyData>(){}.getType());
                                if (data != null) {
                                    List<NativePolicyEntity> entities = data.entities;
                                    // Clears before refilling, so the map ends up holding only the
                                    // ids in the latest document. If the document has no entities
                                    // list, the loop below throws NullPointerException, which the
                                    // catch logs, and the map stays empty.
                                    mNativeClickConfig.clear();
                                    for (NativePolicyEntity entity : entities) {
                                        if (entity != null) {
                                            // HashMap.put keeps the last entity for a repeated id,
                                            // and an entity with a null id is stored under the
                                            // null key.
                                            mNativeClickConfig.put(entity.id, entity);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(TAG, " get config exception: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(MavlConfigManager.ConfigType configType, String s,
                                               Object o) {

                    }

                    @Override
                    public void onUpdateFailed(MavlConfigManager.ConfigType configType, String s,
                                               MavlConfigErrorCode mavlConfigErrorCode) {

                    }
                });
    }

    private void getFBNativeChannelConfig() {
        MavlSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_CHANNEL_POLICY,
                new MavlConfigManager.MavlConfigListener(){
                    @Override
                    public void onUpdateSuccess(MavlConfigManager.ConfigType configType, String s,
                                                Object o) {
                        if (o == null) {
                            return;
                        }
                        String config = (String)o;
                        if (!TextUtils.isEmpty(config)) {
                            try {
                                Gson gson = new Gson();
                                NativePolicyChannelData data = gson.fromJson(
                                        config,
                                        new TypeToken<NativePolicyChannelData>(){}.getType());
                                if (data != null) {
                                    List<NativePolicyChannelEntity> entities = data.entities;
                                    // Same clear-and-refill rules as the native policy map above,
                                    // applied to the channel policy.
                                    mNativeChannelConfig.clear();
                                    for (NativePolicyChannelEntity entity : entities) {
                                        if (entity != null) {
                                            mNativeChannelConfig.put(entity.id, entity);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(TAG, " get config exception: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(MavlConfigManager.ConfigType configType, String s,
                                               Object o) {

                    }

                    @Override
                    public void onUpdateFailed(MavlConfigManager.ConfigType configType, String s,
                                               MavlConfigErrorCode mavlConfigErrorCode) {

                    }
                });
    }

    private void initAdSdk(Context context) {
        Object appId = AppUtils.loadDefaultsFromMetadata(context,
                "com.google.android.gms.ads.APPLICATION_ID");
        // Reads the Google Mobile Ads application id from the manifest meta-data; a missing value
        // is passed on as null instead of the string "null".
        MobileAds.initialize(context, appId == null ? null : String.valueOf(appId));
        MobileAds.setAppMuted(true);
    }

    public void initialActivitySdk(Activity activity){
        initAerServerSdk(activity);
    }

    private void initAerServerSdk(Activity activity){
        // Calls the static initAarServer(Activity) by reflection, so nothing here refers to
        // AerServPluginUtil at compile time. When the class is absent, only a MoPub error log is
        // written.
        if (ReflectionUtils.classFound("com.mopub.mobileads.AerServPluginUtil")) {
            try {
                Class<?> cls = Class.forName("com.mopub.mobileads.AerServPluginUtil");
                ReflectionUtils.MethodBuilder methodBuilder =
                        new ReflectionUtils.MethodBuilder(cls, "initAarServer").setStatic(cls);
                methodBuilder.addParam(Activity.class, activity).execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AerServer ", e);
            }
        } else {
            MoPubLog.e("AerServer not supported.");
        }
    }

    public void registerActivity(Activity activity) {
        // Clears the old reference before replacing it, so only the most recently registered
        // Activity is ever returned by getCurrentActivity.
        if (mActivityWeakReference != null) {
            mActivityWeakReference.clear();
        }
        mActivityWeakReference = new WeakReference<>(activity);
    }

    public void unregisterActivity(Activity activity) {
        // Clears only when the given Activity is the one stored, so a late unregister from an
        // older Activity cannot drop a newer one that has since registered.
        if (mActivityWeakReference != null && mActivityWeakReference.get() == activity) {
            mActivityWeakReference.clear();
        }
    }

    public Activity getCurrentActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    public interface AdLoadInitListener extends SdkInitializationListener {
        /**
         * 获取广告id
         * @return id信息
         */
        String getTargetAdId();
        /**
         * 加载时间
         * @return 时间
         */
        long loadTime();
    }

    /**
     * 初始化 mopub sdk
     * @param secretId 广告单元 id
     * @param initListener 初始化接口
     */
    public void initMopubSdk(String secretId, SdkInitializationListener initListener) {
        // An empty or null id stops here without touching the network list or MoPub.
        if (TextUtils.isEmpty(secretId)) {
            MavlLog.w(TAG, "unitId is empty, cannot initial SDK.");
            return;
        }

        // buildMediationSetting also adds the rewarded adapters to mNetworksToInit, so the
        // overload below adds them a second time; addNetworkToInit ignores the repeats.
        MediationSettings[] settings = buildMediationSetting();
        initMopubSdk(secretId, initListener, settings);
    }

    /**
     * 初始化 mopub sdk
     * @param secretId 广告单元 id
     * @param initListener 初始化接口
     * @param mediationSetting 各个广告商设置
     */
    public void initMopubSdk(String secretId, SdkInitializationListener initListener, MediationSettings... mediationSetting) {
        // Adds each adapter name to the shared network list only once.
        if (ReflectionUtils.classFound(CUSTOM_REWARDED_AERSERV_ADAPTER)) {
            addNetworkToInit(CUSTOM_REWARDED_AERSERV_ADAPTER);
        }
        addNetworkToInit(CUSTOM_REWARDED_FAN_ADAPTER);
        addNetworkToInit(CUSTOM_REWARDED_GOOGLE_ADAPTER);

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(secretId);
        // A null or empty settings array leaves the builder's mediation settings unset instead of
        // passing an empty array.
        if (mediationSetting != null && mediationSetting.length > 0) {
            builder.withMediationSettings(mediationSetting);
        }
        builder.withNetworksToInit(mNetworksToInit);

        Collection<Class<? extends MoPubAdvancedBidder>> bidder = buildBidder();
        // Bidders are set only when at least one bidder class was loaded.
        if (bidder.size() > 0) {
            builder.withAdvancedBidders(bidder);
        }

        SdkConfiguration sdkConfiguration = builder.build();

        Context pactivity = getCurrentActivity();
        Context ctx = getAppContext();
        // The stored application context is required even when a current Activity exists, so init
        // must have run with a context that is still reachable.
        if (ctx == null) {
            MavlLog.w(TAG, "Context is empty, cannot initial SDK.");
            return;
        }
        // A live registered Activity wins. Example: after registerActivity(a) the SDK starts with
        // a; after unregisterActivity(a) it falls back to the init context.
        Context eventActivity = pactivity != null ? pactivity : ctx;
        MoPub.initializeSdk(eventActivity, sdkConfiguration, initListener);
    }

    private Collection<Class<? extends MoPubAdvancedBidder>> buildBidder() {
        Collection<Class<? extends MoPubAdvancedBidder>> clz = new ArrayList<Class<? extends MoPubAdvancedBidder>>();
        String[] bidder = new String[] {
                CUSTOM_INTERSTITIAL_FAN_BIDDING,
                CUSTOM_INTERSTITIAL_ADCOLONY_BIDDING,
                CUSTOM_INTERSTITIAL_TAPJOY_BIDDING
        };
        for (String name : bidder) {
            Class<? extends MoPubAdvancedBidder> bidderClass = null;
            try {
                // A missing class is logged and skipped. A class that exists but is not a
                // MoPubAdvancedBidder makes asSubclass throw ClassCastException, which this catch
                // does not handle.
                bidderClass = Class.forName(name)
                        .asSubclass(MoPubAdvancedBidder.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            }
            if (bidderClass != null) {
                clz.add(bidderClass);
            }
        }
        return clz;
    }

    /**
     * Returns two settings in a fixed order, Facebook then Google. Calling it also registers their
     * adapters and, when present, the AerServ adapter in the shared network list.
     */
    public MediationSettings[] buildMediationSetting() {
        ArrayList<MediationSettings> set = new ArrayList<MediationSettings>();

        if (ReflectionUtils.classFound(CUSTOM_REWARDED_AERSERV_ADAPTER)) {
            addNetworkToInit(CUSTOM_REWARDED_AERSERV_ADAPTER);
        }
        addNetworkToInit(CUSTOM_REWARDED_FAN_ADAPTER);
        FacebookRewardedVideo.FanVideoMediationSettings fbMediationSetting =
                new FacebookRewardedVideo.FanVideoMediationSettings();

        set.add(fbMediationSetting);

        addNetworkToInit(CUSTOM_REWARDED_GOOGLE_ADAPTER);

        set.add(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings());

        MediationSettings[] ret = new MediationSettings[set.size()];
        set.toArray(ret);
        return ret;
    }

    private static void addNetworkToInit(String name) {
        // contains on a LinkedList is a linear scan, which is cheap here because the list holds at
        // most three names.
        if (!mNetworksToInit.contains(name)) {
            mNetworksToInit.add(name);
        }
    }

    /**
     * Only tears down MoPub; the stored context and Activity references remain, so init will not
     * rerun while that context is alive.
     */
    public void destroy() {
        MoPub.destroy();
    }

    /**
     * Lazy-holder singleton; the private constructor keeps other code from creating more holders.
     */
    static class MavlAdManagerHolder {
        private static final MavlAdManager INSTANCE = new MavlAdManager();

        private MavlAdManagerHolder() {}
    }

    private void initAppmonetSdk(Context context) {
    }
}
