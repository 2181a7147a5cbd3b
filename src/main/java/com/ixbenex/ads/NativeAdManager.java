/*
 * Keeps a small pool of loaded MoPub native ads for one ad unit and refills it through a single
 * MoPubNative instance. When the pool holds no fresh ad, it falls back to an ad from
 * LocalAdManager. loadAd builds MoPubNative once, then calls replenishCache, which keeps at most
 * one request in flight through mRequestInFlight. Each load adds a timestamped ad and chains
 * another request until the pool reaches mCacheLimit, while failures repost the refill on the
 * handler after growing delays. dequeueAd hands out the first unexpired ad and destroys expired
 * ones, and destroyNativeAd destroys every ad and resets all request and retry state.
 */
package com.ixbenex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixbenex.ads.entity.AdViewBinder;
import com.ixbenex.ads.local.LocalAdManager;
import com.ixbenex.ads.utils.NativeAdUtils;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 管理单个广告位的广告请求、加载过程。
 *
 */
class NativeAdManager {

    private static final int CACHE_LIMIT = 1;
    private static final boolean DBG = false;
    private static final String TAG = "NativeAdManager";

    /**
     * 广告缓存过期时间（ms）
     */
    private static final int EXPIRATION_TIME_MILLISECONDS = 3600000; // 60 * 60 * 1000;

    /**
     * 广告错误后最大的重试时间（ms）
     */
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 300000;
    /**
     * Retry delays indexed by mCurrentRetries. The first failure moves the index from 0 to 1 and
     * waits 3000 ms, and the fifth reaches index 5 and waits 300000 ms. The sixth finds index 5,
     * resets it to 0 and schedules no retry.
     */
    static final int[] RETRY_TIME_ARRAY_MILLISECONDS = {1000, 3000, 5000, 25000, 60000, MAXIMUM_RETRY_TIME_MILLISECONDS};

    /**
     * mRequestInFlight blocks a second makeRequest until a load or fail callback arrives.
     * mRetryInFlight marks a delayed refill already posted, and dequeueAd checks it to avoid
     * posting another.
     */
    boolean mRequestInFlight;
    boolean mRetryInFlight;
    int mCurrentRetries;

    // MoPub
    private AdListener mAdListener;
    private MoPubNative mMoPubNative;
    private RequestParameters mRequestParameters;
    // 对应申请 mopub native 广告证书
    private final String mNativeAdID;

    // 缓存 mopub 数量
    private int mCacheLimit = 1;

    private Context mContext;

    // 广告样式
    private final AdViewBinder mViewBuilder;
    /**
     * Shared between the delayed retry and the immediate refill posted by dequeueAd; both run
     * mReplenishCacheRunnable on this handler's thread.
     */
    private final Handler mReplenishCacheHandler;

    private final Runnable mReplenishCacheRunnable;
    private final MoPubNative.MoPubNativeNetworkListener mMoPubNativeNetworkListener;

    // 广告池
    private final ConcurrentSkipListSet<TimestampWrapper<NativeAd>> mNativeAdCache;

    // 广告请求序号
    int mSequenceNumber;
    private Map<String, Object> mExtras;
    private LocalAdManager mLocalAdManager;

    /**
     *
     * @param context 上下文
     * @param adUnitId mopub
     * @param cacheSize 广告池大小
     * @param viewBuilder nativeAd Layout
     * @param adCache 请求广告池
     * @param handler 消息处理
     * @param extras 其它扩展信息
     */
    NativeAdManager(Context context, String adUnitId, int cacheSize, AdViewBinder viewBuilder,
                    ConcurrentSkipListSet<TimestampWrapper<NativeAd>> adCache,
                    Handler handler, Map<String, Object> extras) {
        mContext = context;
        mNativeAdID = adUnitId;
        mCacheLimit = cacheSize;
        mViewBuilder = viewBuilder;
        mNativeAdCache = adCache;
        mExtras = extras;
        mReplenishCacheHandler = handler;
        mReplenishCacheRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before refilling so that dequeueAd may post a new refill once this retry
                // has run.
                mRetryInFlight = false;
                replenishCache();
            }
        };
        mMoPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // 入口异常
                if (mMoPubNative == null) {
                    return;
                }

                mRequestInFlight = false;
                // Each successful load advances the number passed to the next makeRequest and
                // resets the retry index, so the next failure starts again at 3000 ms.
                mSequenceNumber++;
                resetRetryTime();
                mNativeAdCache.add(new TimestampWrapper<NativeAd>(nativeAd));

                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }

                // Chains another request right away; replenishCache stops once the pool size
                // reaches mCacheLimit. With a limit of 0 no chained request is made.
                if (mCacheLimit > 0) {
                    replenishCache();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                mRequestInFlight = false;
                // Terminal case: the listener is not told, the index returns to 0 and the ad unit
                // waits for the next loadAd or dequeueAd to request again.
                if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
                    resetRetryTime();
                    return;
                }

                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode.ordinal());
                }
                // 更新重试时间
                updateRetryTime();
                mRetryInFlight = true;
                mReplenishCacheHandler.postDelayed(mReplenishCacheRunnable, getRetryTime());

            }
        };

        mSequenceNumber = 0;
        resetRetryTime();
        mLocalAdManager = new LocalAdManager(mContext, mNativeAdID, mViewBuilder);
    }

    NativeAdManager(Context context, String adUnitId, int cacheSize, AdViewBinder viewBuilder,
                    Map<String, Object> extras) {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        this(context, adUnitId, cacheSize, viewBuilder, new ConcurrentSkipListSet<TimestampWrapper<NativeAd>>(), new Handler(), extras);
    }

    void setAdListener(AdListener adListener) {
        this.mAdListener = adListener;
    }

    void loadAd() {
        // The MoPubNative is built once; later calls only try to refill the pool with the existing
        // instance and listener.
        if (mMoPubNative == null) {
            MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder()
                    .withActivity(mContext).withAdId(mNativeAdID);

            // Exclude Class
            Set<String> excludeClassList = ConfigParseHelper.getExcludeClassList(mExtras);
            if (excludeClassList != null && excludeClassList.size() > 0) {
                builder.addExcludeClass(excludeClassList);
            }

            // social
            int socialViewId = ConfigParseHelper.getSocialViewId(mExtras);
            // View ids read from extras are applied only when positive, and 0 means the view is
            // not configured.
            if (socialViewId > 0) {
                builder.addSocialView(socialViewId);
            }

            // rate
            int rateId = ConfigParseHelper.getRateViewId(mExtras);
            if (rateId > 0) {
                builder.addRateView(rateId);
            }

            // action
            int actionId = ConfigParseHelper.getActionViewId(mExtras);
            if (actionId > 0) {
                builder.addActionView(actionId);
            }

            // google test id
            String testId = ConfigParseHelper.getGoogleTestId(mExtras);
            if (!TextUtils.isEmpty(testId)) {
                builder.addGoogleTestId(testId);
            }

            boolean syncLoadImage = ConfigParseHelper.getSyncLoadImage(mExtras);
            builder.withSyncImage(syncLoadImage);

            // Applies the channel and click filters for this ad unit, presumably drawing on the
            // policy maps that MavlAdManager loads from config.
            NativeAdUtils.filterChannelDemand(mContext, builder, mNativeAdID);
            NativeAdUtils.filterClickable(builder, mNativeAdID);

            builder.nativeRender(mViewBuilder.layoutId,
                    mViewBuilder.mainImageId,
                    mViewBuilder.iconImageId,
                    mViewBuilder.titleId,
                    mViewBuilder.bodyId,
                    mViewBuilder.callToActionId,
                    mViewBuilder.adChoiceId).networkListener(mMoPubNativeNetworkListener);

            mMoPubNative = builder.build();
        }

        // 补充广告池
        replenishCache();
    }

    /**
     * mExtras is the same map the caller passed in, so clearing it also empties the caller's map.
     */
    void destroyNativeAd() {
        if (mExtras != null) {
            mExtras.clear();
        }

        if (mLocalAdManager != null) {
            mLocalAdManager.clear();
        }

        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            // Nulling this makes replenishCache return early and makes onNativeLoad ignore late
            // results until loadAd builds a new instance.
            mMoPubNative = null;
        }

        mRequestParameters = null;

        // Clear out our cache.
        for (final TimestampWrapper<NativeAd> nativeAdTimestampWrapper : mNativeAdCache) {
            final NativeAd nativeAd = nativeAdTimestampWrapper.mInstance;
            nativeAd.destroy();
        }
        mNativeAdCache.clear();
        mReplenishCacheHandler.removeMessages(0);

        mRequestInFlight = false;
        mRetryInFlight = false;

        mSequenceNumber = 0;

        resetRetryTime();
    }

    NativeAd dequeueAd() {
        long now = SystemClock.uptimeMillis();

        // Starts a refill in the background when nothing is pending, so taking an ad also triggers
        // loading its replacement.
        if (!mRequestInFlight && !mRetryInFlight && mCacheLimit > 0){
            mReplenishCacheHandler.post(mReplenishCacheRunnable);
        }

        NativeAd relaseAd = null;
        TimestampWrapper<NativeAd> adWrapper;
        // Takes entries in the set's own ordering from TimestampWrapper, destroying each expired
        // one until an unexpired ad is found or the pool runs out.
        while (!mNativeAdCache.isEmpty()) {
            adWrapper = mNativeAdCache.pollFirst();

            // Age is measured in uptime milliseconds. Example: an ad stamped at 1000 is returned
            // at 3600999 (age 3599999) and destroyed at 3601000 (age 3600000).
            if (now - adWrapper.mCreatedTimestamp < EXPIRATION_TIME_MILLISECONDS) {
                relaseAd = adWrapper.mInstance;
                break;
            }

            // Otherwise, discard the expired ad.
            adWrapper.mInstance.destroy();
        }

        // Falls back to LocalAdManager when the pool is empty or held only expired ads.
        if (relaseAd == null) {
            // 使用本地广告
            relaseAd = mLocalAdManager.getAd();
        }

        return relaseAd;
    }

    void updateRetryTime() {
        int retryIndex = mCurrentRetries;
        // Moves up one step but never past the last index, 5.
        if (retryIndex < RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
            retryIndex = mCurrentRetries + 1;
            mCurrentRetries = retryIndex;
        }
    }

    void resetRetryTime() {
        mCurrentRetries = 0;
    }

    int getRetryTime() {
        // Clamps the index to the last slot so an out-of-range count still returns 300000 ms
        // instead of throwing.
        if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length){
            mCurrentRetries = RETRY_TIME_ARRAY_MILLISECONDS.length - 1;
        }
        return RETRY_TIME_ARRAY_MILLISECONDS[mCurrentRetries];
    }

    /**
     * 广告池 请求函数
     */
    void replenishCache() {

        // Skips while a request is pending or before loadAd has built MoPubNative.
        if (mRequestInFlight || mMoPubNative == null){
            return;
        }

        // 首先判断当前广告池中是否还需要广告
        if (mNativeAdCache.size() < mCacheLimit || mNativeAdCache.size() == 0 && mCacheLimit == 0) {

            mRequestInFlight = true;
            mMoPubNative.makeRequest(mRequestParameters, Integer.valueOf(mSequenceNumber));
        }
    }

    /**
     * 是否继续缓存广告
     * @return true : 需要加载新的广告，false 不需要加载。
     */
    boolean needCacheMore() {

        // Expired ads are pruned first so they do not count toward the limit.
        checkExpiredAd();
        if ((mCacheLimit != 0 && mNativeAdCache.size() < mCacheLimit) ||
                mCacheLimit == 0 && mNativeAdCache.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 缓存中的广告过期检测,过期则释放广告
     */
    private void checkExpiredAd() {
        long now = SystemClock.uptimeMillis();

        // ConcurrentSkipListSet iterators are weakly consistent, so removing during this loop
        // raises no ConcurrentModificationException.
        for (TimestampWrapper<NativeAd> ad : mNativeAdCache) {
            // 超过一个小时的 广告直接释放
            if (now - ad.mCreatedTimestamp >= EXPIRATION_TIME_MILLISECONDS) {
                ad.mInstance.destroy();
                mNativeAdCache.remove(ad);
            }
        }
    }
}
