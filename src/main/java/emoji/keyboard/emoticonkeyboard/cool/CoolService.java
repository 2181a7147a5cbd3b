/*
 * Background service that watches power, screen, call and keyboard-setting changes and, for users
 * who have not purchased, opens full-screen activities or promotion screens in response. onCreate
 * registers all broadcast receivers, the call listener and the settings observer, and starts a
 * worker HandlerThread; onDestroy undoes each of these, so the two lists must stay in step.
 * onStartCommand puts the service in the foreground on Android O and later and seeds the worker's
 * periodic messages: the memory check, the config fetch, two delayed lock-screen auto-enable
 * checks and the wake-up report. Each message is guarded so that repeated starts do not queue
 * duplicates. State is shared through default SharedPreferences keys and the callState field,
 * which the call listener writes and which the receivers and the handler read so that they stay
 * quiet during calls.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.kkuirearch.BoostMemoryActivity;
import com.android.inputmethod.latin.kkuirearch.MoveToInternalStorageActivity;
import com.android.inputmethod.latin.kkuirearch.RecommendAppsActivity;
import com.android.inputmethod.latin.kkuirearch.extras.PackageChangeReceiver;
import com.android.inputmethod.latin.kkuirearch.receiver.FontApplyReceiver;
import com.android.inputmethod.latin.kkuirearch.utils.ProcessUtils;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenex.ads.entity.NativePolicyScreenEntity;
import com.ixbenex.ads.utils.ChannelUtils;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.dictionarypack.DictionaryReceiver;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeChangeReceiver;
import emoji.keyboard.searchbox.SearchableReceiver;
import emoji.keyboard.searchbox.WidgetReceiver;

public class CoolService extends Service {

    public static String serviceStartAction = "com.sydarex.emoji.keyboard.cool.SERVICE_START";
    /**
     * Action broadcast by the call listener each time the phone starts ringing.
     */
    public static String unlockAction = "com.sydarex.emoji.keyboard.cool.UNLOCK";

    /**
     * Preference key for the lock-screen switch. It is read through isLockScreenEnabled and set to
     * true by the two delayed auto-enable handler messages.
     */
    public static String lockScreenEnable = "lock_screen_enable";

    /**
     * Created and registered in onCreate only while it is still null, and set back to null in
     * onDestroy after it is unregistered.
     */
    private BroadcastReceiver screenReceiver = null;

    private ServiceHandler serviceHandler;
    /**
     * Both flags are set to true once a call rings or goes off-hook. The call listener checks them
     * on the return to idle to decide whether a promotion may follow a call.
     */
    private boolean callRinging;

    private boolean callOffHook;
    /**
     * Holds the last state reported by the call listener and starts as idle. The power receiver,
     * the screen receiver and the memory check all stay quiet while it is off-hook or ringing.
     */
    int callState = TelephonyManager.CALL_STATE_IDLE;
    private CallStateListener phoneStateListener = new CallStateListener();

    public InputMethodManager inputMethodManager;
    /**
     * Each of these receivers is registered with its own filter in onCreate and unregistered in
     * onDestroy.
     */
    private ThemeChangeReceiver packageReceiver = new ThemeChangeReceiver();
    private DictionaryReceiver dictionaryReceiver = new DictionaryReceiver();
    private PackageChangeReceiver appChangeReceiver = new PackageChangeReceiver();

    private FontApplyReceiver fontReceiver = new FontApplyReceiver();

    private SearchableReceiver searchableReceiver = new SearchableReceiver();

    private WidgetReceiver widgetReceiver = new WidgetReceiver();

    /**
     * Observes the default-input-method setting. It is registered in onCreate and removed in
     * onDestroy.
     */
    private ContentObserver settingsObserver;

    private ContentResolver contentResolver;

    /**
     * Records the charger state for the screen receiver. Then, for non-buyers with the lock screen
     * enabled and no call in progress, it opens CoolNewActivity on both connect and disconnect.
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean powerConnected = false;
            if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                Log.d("CoolService", "power disconnected");
                powerConnected = false;
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                Log.d("CoolService", "power connected");
                powerConnected = true;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
            // The write happens before the purchase and enable checks, so power_status stays
            // current even when no screen is shown.
            prefs.edit().putBoolean("power_status", powerConnected).apply();

            boolean isLockScreenEnabled = CoolService.isLockScreenEnabled(CoolService.this);
            if (BillingHelper.isPurchased(context)) {
                return;
            }

            if (!isLockScreenEnabled) {
                return;
            }

            // Calls take precedence: while the last reported state is ringing or off-hook, nothing
            // is opened.
            if (callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) {
                Intent newIntent = new Intent();
                newIntent.setClass(CoolService.this, CoolNewActivity.class);
                // NEW_TASK is required to start an activity from a service context, which has no
                // task of its own.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CoolService.this.startActivity(newIntent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service: binding is not supported, so null is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerReceiver(powerReceiver, powerFilter);

        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    boolean isLockScreenEnabled = CoolService.isLockScreenEnabled(CoolService.this);
                    if (BillingHelper.isPurchased(context)) {
                        return;
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean powerConnected = prefs.getBoolean("power_status", false);

                    if (!isLockScreenEnabled) {
                        return;
                    }

                    // Only SCREEN_OFF acts; a SCREEN_ON broadcast falls through without effect.
                    // The activity opens on every screen-off when the remote normal-lockscreen
                    // flag is on; otherwise it opens only while power_status says a charger is
                    // attached.
                    if (action.equals(Intent.ACTION_SCREEN_OFF) && (isNormalLockScreenEnabled() || powerConnected)) {
                        if (callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) {
                            Intent newIntent = new Intent();
                            newIntent.setClass(CoolService.this, CoolNewActivity.class);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            CoolService.this.startActivity(newIntent);
                        }
                    }
                }
            };

            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);

            // Screen on and off broadcasts reach only receivers registered at run time, so this
            // registration must happen in code.
            registerReceiver(screenReceiver, screenFilter);
        }

        IntentFilter configFilter = new IntentFilter();
        configFilter.addAction("com.common.config.ACTION_UPDATE_CONFIG");
        registerReceiver(configReceiver, configFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so the filter must declare that scheme for any
        // of them to match.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addDataScheme("package");
        registerReceiver(appChangeReceiver, appFilter);

        IntentFilter filterDic = new IntentFilter();
        filterDic.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filterDic.addAction(Intent.ACTION_DATE_CHANGED);//system date change
        filterDic.addAction("emoji.keyboard.emoticonkeyboard.dictionarypack.aosp.UPDATE_NOW");
        registerReceiver(dictionaryReceiver, filterDic);

        IntentFilter filterFont = new IntentFilter();
        filterFont.addAction("com.sydarex.emoji.keyboard.font.FONTS_APPLY");
        registerReceiver(fontReceiver, filterFont);

        IntentFilter filterSearchable = new IntentFilter();
        filterSearchable.addAction("android.search.action.SEARCHABLES_CHANGED");
        filterSearchable.addAction("android.search.action.SETTINGS_CHANGED");
        registerReceiver(searchableReceiver, filterSearchable);

        IntentFilter widgetFilter = new IntentFilter();
        widgetFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        registerReceiver(widgetReceiver, widgetFilter);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Starts the call-state callbacks that keep callState current. This is skipped when no
            // TelephonyManager is returned.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // The worker thread lets ServiceHandler run its periodic checks off the main thread. Its
        // looper is quit in onDestroy.
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread.getLooper());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The first start time is recorded only once; 0 means it is unset. The call promotion and
        // both auto-enable checks measure their delays from this value.
        long time = prefs.getLong("first_launch_time", 0);
        if (time == 0) {
            prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }

        inputMethodManager = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);
        Uri uri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
        // new Handler() binds to the looper of the thread running onCreate, so onChange is
        // delivered there and not on the worker thread.
        settingsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);

                // When the default keyboard becomes this one and Utils reports the package flag
                // set, MoveToInternalStorageActivity is opened.
                boolean result = SetupActivity.isThisImeCurrent(CoolService.this, inputMethodManager);

                if (result) {
                    boolean isPackageFlag = Utils.isPackageFlagSet(CoolService.this, getPackageName());

                    if (isPackageFlag) {
                        Intent intent = new Intent(CoolService.this, MoveToInternalStorageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CoolService.this.startActivity(intent);
                    }
                }
            }
        };
        contentResolver = getContentResolver();
        // Passing false watches only this exact setting URI, not the URIs beneath it.
        contentResolver.registerContentObserver(uri, false, settingsObserver);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. So every receiver registered in onCreate must be unregistered here, and no
        // receiver may be unregistered here unless onCreate registered it.
        super.onDestroy();
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }

        unregisterReceiver(appChangeReceiver);

        unregisterReceiver(packageReceiver);

        unregisterReceiver(fontReceiver);

        unregisterReceiver(searchableReceiver);

        unregisterReceiver(widgetReceiver);

        unregisterReceiver(dictionaryReceiver);

        contentResolver.unregisterContentObserver(settingsObserver);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE stops the call callbacks, so the listener no longer writes into this
            // destroyed service.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (serviceHandler != null) {
            // Clears every pending periodic message, then quits the worker looper so the
            // HandlerThread ends.
            serviceHandler.removeCallbacksAndMessages(null);
            serviceHandler.getLooper().quit();
        }
    }

    /**
     * When remote config is refreshed, each auto-enable check still waiting in the queue is
     * replaced by an immediate run. This means a changed delay takes effect now instead of after
     * up to an hour. A check with no pending message, because it finished or was never queued, is
     * not restarted.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.common.config.ACTION_UPDATE_CONFIG".equals(action)) {
                if (serviceHandler != null && serviceHandler.hasMessages(MSG_ID_CLOUD_CMD)) {
                    serviceHandler.removeMessages(MSG_ID_CLOUD_CMD);
                    serviceHandler.sendEmptyMessage(MSG_ID_CLOUD_CMD);
                }

                if (serviceHandler != null && serviceHandler.hasMessages(MSG_ID_CLOUD_CMD_2)) {
                    serviceHandler.removeMessages(MSG_ID_CLOUD_CMD_2);
                    serviceHandler.sendEmptyMessage(MSG_ID_CLOUD_CMD_2);
                }
            }
        }
    };

    /**
     * On Android O and later a background start must go through startForegroundService, which
     * requires the service to call startForeground soon after; onStartCommand does that.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CoolService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startUnlessPurchased(Context context) {
        if (BillingHelper.isPurchased(context)) {
            return;
        }
        CoolService.launch(context);
    }

    /**
     * A stored value always wins; only the default changes. Installs whose recorded initial
     * version is below cool_default_turn_off_version default to on, and later installs default to
     * off. For example, an initial version of 10 against a threshold of 12 with nothing stored
     * gives true, while an initial version of 12 gives false. A missing initial version reads as
     * 0.
     */
    public static boolean isLockScreenEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int initialVersion = prefs.getInt(context.getString(R.string.pref_initial_version), 0);
        boolean oldValue = prefs.getBoolean(lockScreenEnable, false);
        int defaultOffVersion = context.getResources().getInteger(R.integer.cool_default_turn_off_version);
        if (initialVersion < defaultOffVersion) {
            return prefs.getBoolean(lockScreenEnable, true);
        }
        return oldValue;
    }

    public static int getRemoveReminderVersion(Context context) {
        return context.getResources().getInteger(R.integer.cool_remove_reminder_version);
    }

    /**
     * Posts a config fetch after delayMillis unless one is already queued, so at most one fetch is
     * ever pending. The fetch handler calls this again with one hour to keep it repeating.
     */
    private void scheduleNextCheck(long delayMillis) {
        if (!serviceHandler.hasMessages(MSG_ID_FETCH_CONFIG)) {
            serviceHandler.sendEmptyMessageDelayed(MSG_ID_FETCH_CONFIG, delayMillis);
        }
    }

    final class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The state is stored first, so the receivers and the memory check see it even when
            // the branches below return early.
            callState = state;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!BillingHelper.isPurchased(CoolService.this)) {
                        if (callRinging || callOffHook) {
                            //needing to show promotion
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
                            // A missing first_launch_time defaults to now, which makes the elapsed
                            // time zero and blocks the promotion.
                            long firstLaunchTime = prefs.getLong("first_launch_time", System.currentTimeMillis());
                            // One day is 86,400,000 ms. No promotion is shown within a day of
                            // first launch, or within two days (172,800,000 ms) of the last
                            // prompt. For example, a first launch 30 h ago and a last prompt 50 h
                            // ago pass both checks, while a last prompt 40 h ago returns.
                            long neededToShowTime = 24 * 60 * 60 * 1000;
                            long remoteTime = prefs.getLong("recommend_apps_prompt_shown_time", 0);
                            if (System.currentTimeMillis() - firstLaunchTime < neededToShowTime) {
                                //the app is launched within needed time
                                return;
                            } else if (System.currentTimeMillis() - remoteTime < 2 * neededToShowTime) {
                                //recommend apps prompt is shown within needed time
                                return;
                            } else {
                                // Three candidate apps are tried in a fixed order. The first one
                                // that is neither installed nor already prompted is shown, and its
                                // own flag is set so it is never offered again. The shared
                                // timestamp is also updated, which restarts the two-day gap. At
                                // most one prompt follows each return to idle.
                                String targetPackage = "caller.id.phone.number.block";
                                if (!PromotionUtils.isAppInstalled(CoolService.this, targetPackage)
                                        && !prefs.getBoolean("bool_caller_id_prompt_shown", false)) {
                                    RecommendAppsActivity.start(CoolService.this, targetPackage);
                                    prefs.edit().putBoolean("bool_caller_id_prompt_shown", true).apply();
                                    prefs.edit().putLong("recommend_apps_prompt_shown_time", System.currentTimeMillis()).apply();
                                } else {
                                    targetPackage = "call.free.international.phone.call";
                                    if (!PromotionUtils.isAppInstalled(CoolService.this, targetPackage)
                                            && !prefs.getBoolean("bool_call_free_prompt_shown", false)) {
                                        RecommendAppsActivity.start(CoolService.this, targetPackage);
                                        prefs.edit().putBoolean("bool_call_free_prompt_shown", true).apply();
                                        prefs.edit().putLong("recommend_apps_prompt_shown_time", System.currentTimeMillis()).apply();
                                    } else {
                                        targetPackage = "call.recorder.automatic.acr";
                                        if (!PromotionUtils.isAppInstalled(CoolService.this, targetPackage)
                                                && !prefs.getBoolean("bool_acr_prompt_shown", false)) {
                                            RecommendAppsActivity.start(CoolService.this, targetPackage);
                                            prefs.edit().putBoolean("bool_acr_prompt_shown", true).apply();
                                            prefs.edit().putLong("recommend_apps_prompt_shown_time", System.currentTimeMillis()).apply();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callRinging = true;
                    Intent unlockIntent = new Intent(unlockAction);
                    sendBroadcast(unlockIntent);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callOffHook = true;
                    break;
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel before posting. IMPORTANCE_MIN gives the required
            // foreground notification the lowest prominence. startForeground runs on every start
            // because each startForegroundService call expects it.
            NotificationChannel channel = new NotificationChannel("cool_service", "CoolService", NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            startForeground(1, new Notification.Builder(this, "cool_service")
                    .setSmallIcon(getApplicationInfo().icon)
                    .build());
        }
        // The first memory check runs after 30 minutes (1,800,000 ms). Like the messages below it,
        // it is queued only when none of its kind is pending, so repeated starts do not stack
        // duplicate loops.
        if (!serviceHandler.hasMessages(MSG_ID_CLEAN_MEMORY)) {
            serviceHandler.sendEmptyMessageDelayed(MSG_ID_CLEAN_MEMORY, 30 * 60 * 1000);
        }
        // Fetches config immediately; the fetch handler then repeats it hourly.
        scheduleNextCheck(0);
        if (!serviceHandler.hasMessages(MSG_ID_CLOUD_CMD)) {
            serviceHandler.sendEmptyMessage(MSG_ID_CLOUD_CMD);
        }

        // The second auto-enable check is queued only when the version code is at least 432.
        if (EventTracker.getVersionCode(this) >= 432) {
            if (!serviceHandler.hasMessages(MSG_ID_CLOUD_CMD_2)) {
                serviceHandler.sendEmptyMessage(MSG_ID_CLOUD_CMD_2);
            }
        }

        if (!serviceHandler.hasMessages(MSG_ID_WAKE_UP_REPORT)) {
            serviceHandler.sendEmptyMessage(MSG_ID_WAKE_UP_REPORT);
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    /**
     * These message codes are also the keys for the hasMessages guards that keep at most one
     * instance of each loop queued.
     */
    private static final int MSG_ID_CLEAN_MEMORY = 0;
    private static final int MSG_ID_FETCH_CONFIG = 1;
    private static final int MSG_ID_CLOUD_CMD = 3;
    private static final int MSG_ID_CLOUD_CMD_2 = 5;
    private static final int MSG_ID_WAKE_UP_REPORT = 4;

    /**
     * Runs on the worker HandlerThread. Each case either re-posts itself to form a periodic loop
     * or stops for good once its one-time work is done.
     */
    final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_CLEAN_MEMORY:
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
                    if (!RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_memory_clean_enable")) {
                        return;
                    }
                    boolean enabled = prefs.getBoolean("setting_auto_clean_enable", true);
                    if (!enabled || callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
                        return;
                    }

                    // Usage is the used share of total memory, as a percentage. For example, a
                    // total of 4,000 with 1,000 available gives 75, which meets the default
                    // threshold of 70. The int cast truncates, so 69.9 counts as 69.
                    int threshold = prefs.getInt("memory_usage_threshold_value", 70);
                    long totalMemory = ProcessUtils.getTotalMemory();
                    long availableMemory = ProcessUtils.getAvailableMemory(CoolService.this);
                    double usage = (double) (totalMemory - availableMemory) / totalMemory * 100;
                    boolean coolLaunching = prefs.getBoolean("cool_launching", false);

                    if ((int) usage >= threshold && !coolLaunching) {
                        Intent intent = new Intent(CoolService.this, BoostMemoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CoolService.this.startActivity(intent);
                    }
                    // Message code 0 is MSG_ID_CLEAN_MEMORY; this re-arms the 30-minute check
                    // unless one is already queued.
                    if (!serviceHandler.hasMessages(0)) {
                        serviceHandler.sendEmptyMessageDelayed(MSG_ID_CLEAN_MEMORY, 30 * 60 * 1000);
                    }
                    break;
                case MSG_ID_FETCH_CONFIG:
                    RemoteConfigManager.getInstance().fetchConfig2();
                    // Re-arms the fetch hourly (3,600,000 ms); scheduleNextCheck skips this when a
                    // fetch is already queued.
                    scheduleNextCheck(60 * 60 * 1000);
                    break;
                case MSG_ID_CLOUD_CMD:
                    prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
                    long firstLaunchTime = prefs.getLong("first_launch_time", System.currentTimeMillis());
                    // The remote value is in hours; for example, 72 means 259,200,000 ms after
                    // first launch. Once that time has passed and the work is not yet done, the
                    // lock screen is turned on, but only for versions at or above the
                    // remove-reminder version. The counter is then set to 1, so the work never
                    // repeats while the preference is kept. Until then the check polls hourly.
                    long lockedTime = RemoteConfigManager.getInstance().remoteConfig.getLong("long_delay_to_show_lock_screen");
                    if (System.currentTimeMillis() - firstLaunchTime >= lockedTime * 60 * 60 * 1000
                            && prefs.getInt("auto_enable_lockscreen_count", 0) <= 0) {
                        int version = EventTracker.getVersionCode(CoolService.this);
                        if (version >= getRemoveReminderVersion(CoolService.this)) {
                            prefs.edit().putBoolean(lockScreenEnable, true).apply();
                            prefs.edit().putBoolean("bool_show_charge_screen_item", true).apply();
                        }
                        prefs.edit().putInt("auto_enable_lockscreen_count", 1).apply();
                        // Drops any queued copy, such as one that configReceiver may have posted,
                        // since the work is finished.
                        serviceHandler.removeMessages(MSG_ID_CLOUD_CMD);
                        return;
                    }
                    if (prefs.getInt("auto_enable_lockscreen_count", 0) <= 0 && !serviceHandler.hasMessages(MSG_ID_CLOUD_CMD)) {
                        serviceHandler.sendEmptyMessageDelayed(MSG_ID_CLOUD_CMD, 60 * 60 * 1000);
                    }
                    break;
                case MSG_ID_WAKE_UP_REPORT:
                    prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
                    // pref_last_time holds the time of the last report and is 0 when unset, so the
                    // first run always reports. Polling is hourly, but a report is sent at most
                    // once every 12 hours (43,200,000 ms).
                    long key = prefs.getLong("pref_last_time", 0);
                    long now = System.currentTimeMillis();
                    if (now - key >= 12 * 60 * 60 * 1000) {
                        EventTracker.trackEvent(CoolService.this, "service_wake_up");
                        prefs.edit().putLong("pref_last_time", now).apply();
                    }
                    serviceHandler.sendEmptyMessageDelayed(MSG_ID_WAKE_UP_REPORT, 60 * 60 * 1000);
                    break;
                case MSG_ID_CLOUD_CMD_2:

                    prefs = PreferenceManager.getDefaultSharedPreferences(CoolService.this);
                    firstLaunchTime = prefs.getLong("first_launch_time", System.currentTimeMillis());

                    // Delay in hours, chosen by ChannelUtils from the channel info parsed out of
                    // remote config.
                    long delayHours = ChannelUtils.getDelayInChannel(CoolService.this, loadChannelEntity());
                    if (System.currentTimeMillis() - firstLaunchTime >= delayHours * 60 * 60 * 1000
                            && prefs.getInt("auto_enable_lockscreen_count2", 0) <= 0) {
                        // Unlike the first check, this turns on the lock screen without a version
                        // check. It uses its own counter, so the two checks each run once,
                        // independently of each other.
                        prefs.edit().putBoolean(lockScreenEnable, true).apply();
                        prefs.edit().putInt("auto_enable_lockscreen_count2", 1).apply();

                        removeMessages(MSG_ID_CLOUD_CMD_2);
                        return;
                    }
                    if (prefs.getInt("auto_enable_lockscreen_count2", 0) <= 0 && !serviceHandler.hasMessages(MSG_ID_CLOUD_CMD_2)) {
                        serviceHandler.sendEmptyMessageDelayed(MSG_ID_CLOUD_CMD_2, 60 * 60 * 1000);
                    }
                    break;
            }
        }
    }

    public static boolean isNormalLockScreenEnabled() {
        boolean result = RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_enable_normal_lockscreen");
        return result;
    }

    /**
     * Never returns null. An empty config string or a JSON parse failure yields a
     * default-constructed NativePolicyScreenEntity, and the failure is only logged.
     */
    private static NativePolicyScreenEntity loadChannelEntity() {
        NativePolicyScreenEntity config = null;
        String json = RemoteConfigManager.getInstance().remoteConfig.getString("json_screen_channel_info");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                config = gson.fromJson(json, new TypeToken<NativePolicyScreenEntity>() {
                }.getType());
            } catch (Exception e) {
                Log.w("CoolService", " get config exception: " + e.getMessage());
            }
        }
        if (config == null) {
            config = new NativePolicyScreenEntity();
        }
        return config;
    }
}
