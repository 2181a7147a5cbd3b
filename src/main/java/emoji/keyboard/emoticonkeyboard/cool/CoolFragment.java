package emoji.keyboard.emoticonkeyboard.cool;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.BrightnessUtils;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.VideoAdRenderer;
import com.miriria.promotion.entity.AdPolicyData;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lock-screen style page with a clock, the battery level, charge-stage animations and a native ad.
 * A remote ad policy can make the ad refresh on a timer. Every touch handler first resets the
 * window brightness to the system value.
 */
public final class CoolFragment extends Fragment {
    private static final Boolean DEBUG_LOG = Boolean.FALSE;
    private Handler handler;
    /**
     * Starts at 100 until the first reading arrives through onBatteryChanged.
     */
    private int level = 100;
    private int scale;
    private int plugged;
    private boolean charging = false;
    private TextView clockTimeText;
    private TextView dateText;
    private TextView batteryInfoText;
    private ImageView batteryBg;
    private ImageView batteryBgUnlight;
    private ImageView percentImage;
    private Animation batteryBlinkAnimation;
    /**
     * Only onBatteryChanged sets this, and updateBatteryViews does nothing until it is set.
     */
    private boolean dataReadyFlag = false;
    private LinearLayout chargeMainLayout;
    private LinearLayout chargeModeLayout;
    private LinearLayout remainLayout;
    private TextView remainTitleText;
    private TextView remainTimeText;
    private ImageView speedImage;
    private ImageView continuousImage;
    private ImageView trickleImage;
    private TextView speedText;
    private TextView continuousText;
    private TextView trickleText;
    private TextView callingTimeText;
    private TextView wifiTimeText;
    private TextView moveTimeText;
    private TextView availableTimeText;
    DismissCallback dismissCallback;
    private MoPubNative moPubNative;
    View adView;
    private NativeAd nativeAd;
    PopupWindow popupWindow = null;
    private LinearLayout nativeAdContainer;
    LinearLayout nativeAdSwipeContainer;
    ScrollView scrollView;
    private Animation speedAnimation;
    private Animation continuousAnimation;
    private Animation trickleAnimation;
    private int chargingColor;
    private int noChargeColor;
    private ShimmerTextView shimmerTextView;
    private ShimmerAnimator shimmerHelper;
    private AdPolicyData adPolicy;
    /**
     * Each loaded ad replaces both timers with new ones, because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer timeoutTimer = new Timer();
    private Timer refreshTimer = new Timer();
    private boolean adLoaded = false;
    private boolean adImpressed = false;
    Context appContext;
    ImageView popMenuButton;
    private MoPubAdRenderer adRenderer;
    /**
     * Set by an ad click. onDestroy reads and clears it to decide whether to open HelpActivity.
     */
    private boolean pendingUnlock;

    public static CoolFragment newInstance() {
        return new CoolFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used for receivers, resources and event logging, including in onDestroy.
        this.appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cool, container, false);
        // Returning false lets the touch continue to child views; this listener only restores
        // brightness.
        view.setOnTouchListener(new View.OnTouchListener()        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Restore the window brightness to the system value when it differs
                if(getActivity()!=null)
                {
                    int brightness=BrightnessUtils.getBrightness(getActivity());
                    // The window value is a float, and the cast drops its fraction before the
                    // comparison.
                    int brightnessNow=(int)getActivity().getWindow().getAttributes().screenBrightness;
                    if(brightnessNow!=brightness)
                    {
                        BrightnessUtils.setBrightness(getActivity(),brightness);
                    }
                }

                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.clockTimeText = view.findViewById(R.id.clocktime);
        this.dateText = view.findViewById(R.id.date);
        this.batteryInfoText = view.findViewById(R.id.batteryinfo);
        // The font file must exist in the assets, or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/robotolight.ttf");
        batteryInfoText.setTypeface(typeface);
        shimmerTextView = view.findViewById(R.id.shimmer_tv);
        shimmerHelper = new ShimmerAnimator();
        shimmerHelper.setup();
        shimmerHelper.start(shimmerTextView);
        LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popupwindow, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same window is kept in the field and given to SwitchClickListener, so that listener
        // can dismiss it.
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(android.R.color.transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        TextView setView = (TextView) layout.findViewById(R.id.switch_status);
        setView.setOnClickListener(new SwitchClickListener(this, popupWindow));
        this.popupWindow = popupWindow;
        this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
        this.popMenuButton = view.findViewById(R.id.popmenu);
        popMenuButton.setOnClickListener(new MenuClickListener(this));
        chargingColor = appContext.getResources().getColor(R.color.battery_chargeing_tv);
        noChargeColor = appContext.getResources().getColor(R.color.battery_no_charge_tv);
        batteryBg = view.findViewById(R.id.battery_bg);
        batteryBgUnlight = view.findViewById(R.id.battery_bg_unlight);
        percentImage = view.findViewById(R.id.percent_img);
        remainTitleText = view.findViewById(R.id.batterRemainTv);
        remainTimeText = view.findViewById(R.id.batterRemainTime);
        chargeMainLayout = view.findViewById(R.id.batteryChargeMain);
        chargeModeLayout = view.findViewById(R.id.batteryChargeMode);
        remainLayout = view.findViewById(R.id.batteryRemain);
        speedImage = view.findViewById(R.id.speedImage);
        continuousImage = view.findViewById(R.id.continuousImage);
        trickleImage = view.findViewById(R.id.trickleImage);
        speedText = view.findViewById(R.id.speedTv);
        continuousText = view.findViewById(R.id.continuousTv);
        trickleText = view.findViewById(R.id.trickleTv);
        callingTimeText = view.findViewById(R.id.remainCallingT);
        wifiTimeText = view.findViewById(R.id.remainWifiT);
        moveTimeText = view.findViewById(R.id.remianMoveT);
        availableTimeText = view.findViewById(R.id.availableTime);
        // Each image gets its own animation instance, so cancelling one stage does not stop the
        // others.
        speedAnimation = createFadeAnimation();
        continuousAnimation = createFadeAnimation();
        trickleAnimation = createFadeAnimation();
        batteryBlinkAnimation = createFadeAnimation();
        this.scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new ScrollTouchListener(this));
        View contentView = view.findViewById(R.id.scroll_view_content);
        contentView.setOnTouchListener(new ContentTouchListener(this));
        this.nativeAdContainer = view.findViewById(R.id.native_ad_container);
        this.nativeAdSwipeContainer = view.findViewById(R.id.native_ad_swipe_container);
        // AdSwipeCallback forwards swipes and taps on this container to the ad view.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(nativeAdSwipeContainer, new AdSwipeCallback(this));
        this.nativeAdSwipeContainer.setOnTouchListener(swipeTouchListener);
        // Created on the main thread, so timer tasks can post view and ad work back through it.
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null receiver returns the last sticky battery broadcast without subscribing. This
        // paints the battery before onResume registers the real receiver.
        Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Defaults of 50 and 100 apply only when the extras are absent.
        int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
        int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int batteryPlugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        boolean chargingStatus = isChargingStatus(batteryStatus);
        onBatteryChanged(chargingStatus, batteryLevel, batteryScale, batteryPlugged);
        // Must run before loadNativeAd, which reads adPolicy.str_ad_layout.
        adPolicy = loadAdPolicy();

        // loadNativeAd only builds the loader. requestNativeAd resets the flags and starts the
        // request.
        loadNativeAd();
        requestNativeAd();
    }

    /**
     * Parses the remote-config JSON into AdPolicyData. Any exception during parsing is swallowed,
     * and the result is then null.
     */
    private AdPolicyData loadAdPolicy() {
        String policyJson = RemoteConfigManager.getInstance().remoteConfig.getString("json_lock_ad_policy");
        AdPolicyData adPolicyData = null;
        try {
            adPolicyData = new Gson().fromJson(policyJson,
                    new TypeToken<AdPolicyData>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return adPolicyData;
    }

    /**
     * Builds the MoPub native loader with a policy-chosen layout and a listener that installs each
     * loaded ad. RefreshTask and TimeoutTask call it again after destroying the previous loader.
     */
    private void loadNativeAd() {
        int adViewLayout = R.layout.cool_native_ad_view;
        // Only the exact value "down" selects the img_down layout. Any other value keeps the
        // default layout.
        if (adPolicy != null && "down".equals(adPolicy.str_ad_layout)) {
            adViewLayout = R.layout.cool_native_ad_view_img_down;
        }
        AdActivityContext ct = new AdActivityContext(getActivity());
        MoPubNativeAd.Builder b = new MoPubNativeAd.Builder().withActivity(ct)
                .withAdId(getActivity().getString(R.string.cool_activity_mopub_native_ad_id))
                .nativeRender(adViewLayout, R.id.ad_image, 0, R.id.ad_title, R.id.ad_desc, R.id.call_to_action, R.id.ad_choice);

        moPubNative = b.networkListener(new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                EventTracker.logEvent(appContext, "COOL_AD_LOADED");
                adLoaded = true;
                // An impression is logged here only while resumed. Otherwise onResume logs it
                // later, using adImpressed.
                adImpressed = isResumed();
                if (adImpressed) {
                    EventTracker.logEvent(appContext, "COOL_AD_IMPRESSION");
                }
                // The previous ad is destroyed before it is replaced, so only one ad holds the
                // view and listeners.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd = ad;

                adView = nativeAd.createAdView(appContext, null);
                nativeAd.renderAdView(adView);
                nativeAd.prepare(adView);

                // The container holds exactly one ad view, and the swipe container is hidden once
                // an ad shows.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdSwipeContainer.setVisibility(View.GONE);
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {

                    @Override
                    public void onImpression(View view) {
                        EventTracker.logEvent(appContext, "COOL_AD_IMPRESSION");
                    }

                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            int brightness = BrightnessUtils.getBrightness(getActivity());
                            int brightnessNow = (int) getActivity().getWindow().getAttributes().screenBrightness;
                            if (brightnessNow != brightness) {
                                BrightnessUtils.setBrightness(getActivity(), brightness);
                            }
                        }
                        // Tells onDestroy the exit came from an ad click, so the click branch
                        // decides whether HelpActivity opens there.
                        pendingUnlock = true;
                        EventTracker.logEvent(appContext, "COOL_AD_CLICK");
                        // On a locked device, HelpActivity and an unlock toast are shown before
                        // the activity finishes.
                        if (LockScreenChecker.isLocked(getActivity())) {
                            startActivity(new Intent(getActivity(), HelpActivity.class));
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unlock_device), Toast.LENGTH_SHORT).show();
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void setSwipe(boolean bool) {

                    }
                });
                // Posted so the scroll runs after layout includes the new ad.
                scrollView.post(new ScrollToBottomRunnable(CoolFragment.this));
                // Intervals are in minutes. For example, 5 gives 5 * 60 * 1000 = 300000 ms. The
                // product is int arithmetic, so values above 35791 overflow.
                if (adPolicy != null && adPolicy.bool_ad_refresh_enable) {
                    // The running timers are cancelled first, so each loaded ad has only one
                    // pending refresh and one timeout.
                    cancelRefreshTimers();
                    refreshTimer = new Timer();
                    timeoutTimer = new Timer();
                    refreshTimer.schedule(new RefreshTask(),
                            adPolicy.str_ad_refresh_interval * 60 * 1000);
                    timeoutTimer.schedule(new TimeoutTask(),
                            adPolicy.str_ad_timeout_interval * 60 * 1000);
                }
                // When the page is not in front, a broadcast with extra para=ad is sent to
                // ScreenReceiver.
                if (!isResumed()) {
                    Context context = getContext();
                    if (context != null) {
                        Intent screenTriggerIntent = new Intent(context, ScreenReceiver.class);
                        screenTriggerIntent.putExtra("para", "ad");
                        context.sendBroadcast(screenTriggerIntent);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Clearing the flags makes RefreshTask skip its reload. TimeoutTask still runs.
                adLoaded = false;
                adImpressed = false;
                EventTracker.logEvent(appContext, "COOL_AD_FAILED");
            }
        }).build();
    }

    /**
     * Resetting the flags first keeps onResume and RefreshTask from acting on the previous ad.
     * Nothing is requested until loadNativeAd has built the loader.
     */
    private void requestNativeAd() {
        adLoaded = false;
        adImpressed = false;
        RequestParameters requestParameters = new RequestParameters.Builder().build();
        if (moPubNative != null) {
            moPubNative.makeRequest(requestParameters);
        }
    }

    /**
     * Fades out over one second and back in, repeating forever until cancelled.
     */
    private static Animation createFadeAnimation() {
        Animation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        return fadeAnimation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume and stopped in onPause.
        batteryBg.startAnimation(batteryBlinkAnimation);
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Receivers registered here are unregistered in onPause. The two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        appContext.registerReceiver(timeTickReceiver, timeFilter);
        // Paints the clock now, since TIME_TICK only arrives at the next minute.
        updateClock();
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        appContext.registerReceiver(batteryReceiver, batteryFilter);
        // Logs the impression deferred from onNativeLoad when the ad arrived while paused.
        // adImpressed limits this to one per load.
        if (adLoaded && !adImpressed) {
            adImpressed = true;
            EventTracker.logEvent(appContext, "COOL_AD_IMPRESSION");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timeTickReceiver != null) {
            appContext.unregisterReceiver(timeTickReceiver);
        }
        if (batteryReceiver != null) {
            appContext.unregisterReceiver(batteryReceiver);
        }
        batteryBlinkAnimation.cancel();
        batteryBg.clearAnimation();
    }

    /**
     * Stops animations, the ad objects, pending handler work and the timers, then decides whether
     * to open HelpActivity.
     */
    @Override
    public void onDestroy() {
        if (trickleAnimation != null) {
            trickleAnimation.cancel();
        }
        if (continuousAnimation != null) {
            continuousAnimation.cancel();
        }
        if (speedAnimation != null) {
            speedAnimation.cancel();
        }
        shimmerHelper.cancel();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (moPubNative != null) {
            moPubNative.destroy();
        }
        // Drops runnables posted by the timer tasks, so they cannot rebuild the loader after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        cancelRefreshTimers();
        KeyguardManager myKM = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        final boolean keyguardLocked;
        if (myKM != null) {
            // isKeyguardLocked exists from API 16; older versions use
            // inKeyguardRestrictedInputMode.
            if (Build.VERSION.SDK_INT >= 16) {
                keyguardLocked = myKM.isKeyguardLocked();
            } else {
                keyguardLocked = myKM.inKeyguardRestrictedInputMode();
            }
        } else {
            keyguardLocked = false;
        }
        // After an ad click, HelpActivity opens only for a video renderer on a locked keyguard.
        // Otherwise any destroy while locked opens it.
        if (pendingUnlock) {
            pendingUnlock = false;
            if (adRenderer instanceof VideoAdRenderer && keyguardLocked) {
                startActivity(new Intent(appContext, HelpActivity.class));
                Toast.makeText(appContext, appContext.getString(R.string.unlock_device), Toast.LENGTH_SHORT).show();
                adRenderer = null;
            }
        } else {
            if (keyguardLocked) {
                startActivity(new Intent(appContext, HelpActivity.class));
            }
        }
        super.onDestroy();
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG_LOG) Log.d("CoolFragment", "mBatteryReceiver() : " + action);
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                onBatteryChanged(isChargingStatus(status), level, scale, plugged);
            }
            // Plugging or unplugging swaps the visible layout, so the page is scrolled to the
            // bottom after layout.
            if (action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                scrollView.post(new ScrollToBottomRunnable(CoolFragment.this));
            }
        }
    };

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            updateClock();
        }
    };
    /**
     * When the screen turns off, a new ad is requested if the policy enables refresh.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (adPolicy.bool_ad_refresh_enable) {
                    requestNativeAd();
                }
            }
        }
    };

    /**
     * FULL also counts as charging, so a full battery on power still shows the charging layout.
     */
    private static boolean isChargingStatus(int batteryStatus) {
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    private void onBatteryChanged(boolean chargingStatus, int level, int scale, int plugged) {
        dataReadyFlag = true;
        this.charging = chargingStatus;
        this.level = level;
        this.scale = scale;
        this.plugged = plugged;
        updateBatteryViews();
    }

    private void updateBatteryViews() {
        if (!dataReadyFlag) {
            return;
        } else {
            String info = level + "";
            batteryInfoText.setText(info);
            // Level is used directly as a percent, without scale. 10 or less selects the
            // low-battery artwork.
            if (level <= 10) {
                batteryBg.setImageResource(R.drawable.ic_battery_low_bg);
                batteryInfoText.setTextColor(Color.parseColor("#f85776"));
                percentImage.setImageResource(R.drawable.ic_percent_red);
                batteryBgUnlight.setImageResource(R.drawable.ic_battery_low_bg_unlight);
            } else {
                batteryBg.setImageResource(R.drawable.ic_battery_normal_bg);
                batteryInfoText.setTextColor(Color.parseColor("#ffffff"));
                percentImage.setImageResource(R.drawable.ic_percent);
                batteryBgUnlight.setImageResource(R.drawable.ic_battery_normal_bg_unlight);
            }
            if (charging) {
                chargeMainLayout.setVisibility(View.VISIBLE);
                remainLayout.setVisibility(View.VISIBLE);
                chargeModeLayout.setVisibility(View.GONE);
                remainTitleText.setText(R.string.battery_chargeing_remain_text);
                String chargingText = BatteryTextFormatter.getChargeRemainTime(appContext, level, plugged);
                remainTimeText.setText(chargingText);
                // At 100 the remaining-time text is hidden, and the title switches to the full
                // message.
                if (level < 100) {
                    remainTitleText.setVisibility(View.VISIBLE);
                    remainTimeText.setVisibility(View.VISIBLE);
                } else {
                    remainTimeText.setVisibility(View.GONE);
                    remainTitleText.setText(R.string.battery_chargeing_remain_text_full);
                }
                animateBatteryBars(true, level);
            } else {
                chargeMainLayout.setVisibility(View.GONE);
                chargeModeLayout.setVisibility(View.VISIBLE);
                remainLayout.setVisibility(View.GONE);
                String texavailable = BatteryTextFormatter.getAvailableTime(appContext, level, scale);
                availableTimeText.setText(texavailable);
                String textcall = BatteryTextFormatter.getCallingTime(appContext, level, scale);
                callingTimeText.setText(textcall);
                String texwifi = BatteryTextFormatter.getWifiTime(appContext, level, scale);
                wifiTimeText.setText(texwifi);
                String texmove = BatteryTextFormatter.getMoveTime(appContext, level, scale);
                moveTimeText.setText(texmove);
                // When not charging, the blink is stopped here as well as in onPause.
                batteryBlinkAnimation.cancel();
                batteryBg.clearAnimation();
                animateBatteryBars(false, level);
            }
        }
    }

    /**
     * Picks the charge stage 50 ms later. Below 80, speed blinks. From 80 to 89, continuous blinks
     * with speed lit. From 90 to 99, trickle blinks with the other two lit. At 100 or above, all
     * are lit and every animation stops. When not charging, batteryBg is hidden.
     */
    private void animateBatteryBars(final boolean charging, final int level) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (charging) {
                    batteryBg.setVisibility(View.VISIBLE);
                    if (level < 80) {
                        // setAnimation runs only on first show, while start() restarts the blink
                        // on every update.
                        if (speedImage.getVisibility() != View.VISIBLE) {
                            speedImage.setVisibility(View.VISIBLE);
                            speedText.setTextColor(chargingColor);
                            speedImage.setAnimation(speedAnimation);
                        }
                        speedAnimation.start();
                        continuousImage.setVisibility(View.INVISIBLE);
                        continuousText.setTextColor(noChargeColor);
                        trickleImage.setVisibility(View.INVISIBLE);
                        trickleText.setTextColor(noChargeColor);
                    } else if (level < 90) {
                        if (continuousImage.getVisibility() != View.VISIBLE) {
                            continuousImage.setVisibility(View.VISIBLE);
                            continuousText.setTextColor(chargingColor);
                            continuousImage.setAnimation(continuousAnimation);
                        }
                        continuousAnimation.start();
                        speedImage.clearAnimation();
                        speedAnimation.cancel();
                        speedImage.setVisibility(View.VISIBLE);
                        speedText.setTextColor(chargingColor);
                        trickleImage.setVisibility(View.INVISIBLE);
                        trickleText.setTextColor(noChargeColor);
                    } else if (level < 100) {
                        if (trickleImage.getVisibility() != View.VISIBLE) {
                            trickleImage.setVisibility(View.VISIBLE);
                            trickleText.setTextColor(chargingColor);
                            trickleImage.setAnimation(trickleAnimation);
                        }
                        trickleAnimation.start();
                        speedImage.setVisibility(View.VISIBLE);
                        speedText.setTextColor(chargingColor);
                        continuousImage.clearAnimation();
                        continuousAnimation.cancel();
                        continuousImage.setVisibility(View.VISIBLE);
                        continuousText.setTextColor(chargingColor);
                    } else {
                        speedAnimation.cancel();
                        continuousAnimation.cancel();
                        trickleAnimation.cancel();
                        batteryBlinkAnimation.cancel();
                        batteryBg.clearAnimation();
                        speedText.setTextColor(chargingColor);
                        continuousText.setTextColor(chargingColor);
                        trickleText.setTextColor(chargingColor);
                        speedImage.setVisibility(View.VISIBLE);
                        continuousImage.setVisibility(View.VISIBLE);
                        trickleImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    batteryBg.setVisibility(View.GONE);
                }
            }
        }, 50);
    }

    /**
     * Re-reads the 24-hour setting on each tick, so a change shows within a minute. The 12-hour
     * pattern has no AM/PM marker.
     */
    private void updateClock() {
        String timeFormat;
        boolean fmt24 = DateFormat.is24HourFormat(appContext);
        if (fmt24) {
            timeFormat = getString(R.string.timestring);
        } else {
            timeFormat = "hh:mm";
        }
        String dateFmt = getString(R.string.datestring);
        // These formats use a fixed locale, while the weekday from DateUtils follows the device
        // locale.
        SimpleDateFormat timeFmt = new SimpleDateFormat(timeFormat, Locale.PRC);
        SimpleDateFormat curDateFmt = new SimpleDateFormat(dateFmt, Locale.PRC);
        Date now = new Date(System.currentTimeMillis());
        String time = timeFmt.format(now);
        String date = DateUtils.formatDateTime(appContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY)
                + "  " + curDateFmt.format(now);

        Drawable timimg_division = getResources().getDrawable(R.drawable.ez_cool_time_division);
        // Bounds must be set before ImageSpan draws, or the drawable has zero size.
        timimg_division.setBounds(0, 0, timimg_division.getIntrinsicWidth(), timimg_division.getIntrinsicHeight());
        // Strips one leading zero, so "09:05" becomes "9:05".
        if (time.startsWith("0")) {
            time = time.substring(1);
        }
        SpannableString spanTime = new SpannableString(time);
        ImageSpan span = new ImageSpan(timimg_division, ImageSpan.ALIGN_BASELINE);
        // The colon is drawn as the drawable. The time format must contain ':', or indexOf returns
        // -1 and setSpan throws.
        spanTime.setSpan(span, time.indexOf(":"), time.indexOf(":") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clockTimeText.setText(spanTime);
        dateText.setText(date);
    }

    /**
     * Rounds to the nearest pixel. For example, 4 dp at density 2.625 gives 10.5 + 0.5, which is
     * 11 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        final int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * Fields are nulled after cancelling, so this can be called repeatedly.
     */
    private void cancelRefreshTimers() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Runs on the Timer thread, so ad and view work is posted to handler. It reloads only when the
     * current ad loaded and was impressed.
     */
    final class RefreshTask extends TimerTask {

        @Override
        public void run() {
            if (adLoaded && adImpressed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                            nativeAd = null;
                        }
                        if (moPubNative != null) {
                            moPubNative.destroy();
                        }
                        loadNativeAd();
                        requestNativeAd();
                    }
                });
                EventTracker.logEvent(appContext, "COOL_AD_REFRESH");
            }
        }
    }

    /**
     * Unlike RefreshTask, this reloads whatever the flags say.
     */
    final class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                    }
                    if (moPubNative != null) {
                        moPubNative.destroy();
                    }
                    loadNativeAd();
                    requestNativeAd();
                }
            });
        }
    }
}
