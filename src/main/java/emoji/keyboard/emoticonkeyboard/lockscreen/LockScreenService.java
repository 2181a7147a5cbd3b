/*
 * Long-running background service behind the lock screen, charging screen, memory boost and caller
 * ID features. onCreate registers receivers for power, screen on/off and battery changes, plus a
 * call-state listener. It also starts a HandlerThread whose ServiceHandler runs three message
 * chains: what 0 checks memory every 30 minutes, what 1 refreshes remote config and the Calldorado
 * setting hourly, and what 3 turns the lock screen on once a day has passed since first launch.
 * callState, batteryLevel and launchCount are package fields shared with CallStateListener and
 * ScreenStateReceiver. onStartCommand uses the handler built in onCreate, which the Service
 * lifecycle always runs first.
 */
package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.inputmethod.latin.kkuirearch.BoostMemoryActivity;
import com.android.inputmethod.latin.kkuirearch.utils.ProcessUtils;
import com.welveren.calldorado.CalldoradoManager;
import com.welveren.firebase.config.MavlRemoteConfig;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.cool.CoolNewActivity;
import emoji.keyboard.emoticonkeyboard.extras.EventLogger;

public class LockScreenService extends Service {

  private static final Boolean DEBUG = false;
  public static String SERVICE_START_ACTION = "com.sydarex.emoji.keyboard.lockscreen.SERVICE_START";
  /**
   * Broadcast by CallStateListener when the phone starts ringing.
   */
  public static String UNLOCK_ACTION = "com.sydarex.emoji.keyboard.lockscreen.UNLOCK";
  /**
   * Preference key read by isLockScreenEnabled and set to true by the what 3 auto-enable step.
   */
  public static String LOCK_SCREEN_ENABLED_KEY = "lock_screen_enable";
  public static String LEGACY_SERVICE_CLASS_NAME = "com.sydarex.emoji.keyboard.lockscreen.LockScreenService";
  public static String SERVICE_CLASS_NAME = "emoji.keyboard.emoticonkeyboard.lockscreen.LockScreenService";
  private BroadcastReceiver screenReceiver = null;
  /**
   * Last state reported by CallStateListener, idle until the first callback arrives. The power,
   * screen and memory paths skip their pop-ups while it is ringing or off-hook.
   */
  int callState = TelephonyManager.CALL_STATE_IDLE;
  /**
   * Set by CallStateListener on ringing or off-hook. Its idle branch needs one of these before it
   * considers the caller ID hint.
   */
  boolean wasRinging = false;
  boolean wasOffHook = false;
  private KeyguardManager keyguardManager = null;
  private KeyguardManager.KeyguardLock keyguardLock = null;
  private CallStateListener phoneStateListener = null;
  
  /**
   * Raw BatteryManager.EXTRA_LEVEL value from the last battery broadcast, or 0 when the extra is
   * missing. ScreenStateReceiver compares it with 25.
   */
  int batteryLevel;
  /**
   * Mirror of the launch_count preference, reloaded by ScreenStateReceiver on each screen event
   * before it is compared or incremented.
   */
  int launchCount;
  
  private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(final Context context, final Intent intent) {
          final String action = intent.getAction();
          if (DEBUG) {
              Log.d("LockScreenService", "mBatteryReceiver() : " + action);
          }
          if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
              batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
          }
      }
  };
  
  private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(final Context context, final Intent intent) {
          // Stays false unless the action is ACTION_POWER_CONNECTED, so a disconnect or any other
          // action stores false as power_status.
          boolean z = false;
          final String action = intent.getAction();
          if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
              Log.d("LockScreenService", "power disconnected");
          } else if (!action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
          } else {
              z = true;
              Log.d("LockScreenService", "power connected");
          }
          boolean z2 = true;
          // Saved before the checks below, so ScreenStateReceiver sees the charging state even
          // when no activity is launched here.
          PreferenceManager.getDefaultSharedPreferences(LockScreenService.this).edit().putBoolean("power_status", z).apply();
          boolean lockScreenEnabled = isLockScreenEnabled(LockScreenService.this);
          // The launch decision does not depend on the action. With the lock screen enabled,
          // CoolNewActivity opens on disconnect as well as connect, unless the user is premium or
          // a call is ringing or off-hook.
          if (com.miriria.billing.BillingUtils.isPremiumUser(context) || !lockScreenEnabled || callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
              z2 = false;
          }
          if (z2) {
              try {
                  // This 500 ms sleep runs on the thread delivering the broadcast, which for a
                  // receiver registered without a handler is the main thread.
                  Thread.sleep(500);
              } catch (Exception ignored) {
              }
              final Intent unlockIntent = new Intent();
              unlockIntent.setClass(LockScreenService.this, CoolNewActivity.class);
              unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
              startActivity(unlockIntent);
          }
      }
  };

  @Override // android.app.Service
  public void onCreate() {
    if (DEBUG)
      Log.d("LockScreenService", "LockScreenService onCreate()");
    super.onCreate();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    registerReceiver(powerReceiver, intentFilter);
    if(screenReceiver == null){
      screenReceiver = new ScreenStateReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_SCREEN_ON);
      registerReceiver(screenReceiver,filter);
    }
    phoneStateListener = new CallStateListener(this);
    ((TelephonyManager)this.getSystemService("phone"))
        .listen(phoneStateListener, 32);
    IntentFilter batteryFilter = new IntentFilter();
    batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so this registration delivers the current
    // level at once instead of waiting for the next change.
    registerReceiver(batteryReceiver, batteryFilter);
    // Handler work such as memory sampling, config fetches and preference writes runs on this
    // background thread, not the main thread. onDestroy quits its looper.
    HandlerThread thread = new HandlerThread("handler_thread");
    thread.start();
    handler = new ServiceHandler(thread.getLooper());
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    long firstLaunchTime = preferences.getLong("first_launch_time", 0);
    // Written only on an onCreate that finds no stored time. The what 3 message measures its
    // one-day wait from this value.
    if (firstLaunchTime == 0) {
      preferences.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (powerReceiver != null)
      unregisterReceiver(powerReceiver);
    if(screenReceiver != null){
      unregisterReceiver(screenReceiver);
      screenReceiver = null;
    }
    unregisterReceiver(batteryReceiver);
    if (phoneStateListener != null) {
      ((TelephonyManager)this.getSystemService("phone"))
          .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
      phoneStateListener = null;
    }
    if (handler != null) {
      // Quitting the looper ends the handler thread and discards any pending what 0, 1 or 3
      // messages.
      handler.getLooper().quit();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      // 每半小时检查内存使用情况
      if(!handler.hasMessages(0)){
        handler.sendEmptyMessageDelayed(0,1800000);
      }
      // A delay of 0 fetches config right away, unless an hourly sync is already waiting.
      scheduleConfigSync(0);

      if (!handler.hasMessages(3)) {
        handler.sendEmptyMessage(3);
      }
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // and this method again.
    return START_STICKY;
  }

  private ServiceHandler handler;
  private final class ServiceHandler extends Handler{
    public ServiceHandler(Looper looper){
      super(looper);
    }
    @Override
    public final void handleMessage(Message message){
      super.handleMessage(message);
      switch (message.what) {
        case 0:
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LockScreenService.this);
          // The next 30-minute check is only queued inside this block. When remote config, the
          // auto-clean setting or an active call blocks it, the chain stops until onStartCommand
          // queues it again.
          if (MavlRemoteConfig.getInstane().getRemoteConfigRef().getBoolean(
              "bool_memory_clean_enable", "configns:firebase")
               && sharedPreferences.getBoolean("setting_auto_clean_enable", true)
               && callState != TelephonyManager.CALL_STATE_OFFHOOK&& callState != TelephonyManager.CALL_STATE_RINGING) {
            int memoryThreshold = sharedPreferences.getInt("memory_usage_threshold_value", 70);

            long totalMemory = ProcessUtils.getTotalMemory();
            // Used memory as a percentage of total. For example, total 4,000,000 and available
            // 1,000,000 give 75, which meets the default threshold of 70.
            int memoryPercentage = (int) ((totalMemory - ProcessUtils.getAvailableMemory(LockScreenService.this)) / (double) totalMemory * 100);
            // A true cool_launching preference suppresses the boost screen even when the threshold
            // is met.
            boolean is_lock_screen_launching = sharedPreferences.getBoolean("cool_launching", false);
            if (memoryPercentage >= memoryThreshold &&  !is_lock_screen_launching) {
              Intent memoryBoostIntent = new Intent(LockScreenService.this, BoostMemoryActivity.class);
              memoryBoostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              LockScreenService.this.startActivity(memoryBoostIntent);
            }
            // 半小时检查一次
            if (!handler.hasMessages(0)) {
              handler.sendEmptyMessageDelayed(0, 1000 * 60 * 30);
            }
          }
          break;
        case 1:
          MavlRemoteConfig.getInstane().fetchConfig();
          int currentVersion = EventLogger.getVersionCode(LockScreenService.this);
          // Calldorado is switched only for non-premium users of that package at or above the
          // caller ID version. Other users keep whatever state they had.
          if (!com.miriria.billing.BillingUtils.isPremiumUser(LockScreenService.this)
              && "com.brinefen.keyboard".equals(LockScreenService.this.getPackageName())
              && currentVersion >= Integer.parseInt(LockScreenService.this.getString(R.string.caller_id_added_version))){
            if(MavlRemoteConfig.getInstane().getRemoteConfigRef().getBoolean(
                "bool_caller_id_new_user_enable", "configns:firebase")){
              CalldoradoManager.enableCalldorado(LockScreenService.this);
            }
            else {
              CalldoradoManager.disableCalldorado(LockScreenService.this);
            }
          }
          // Message 1 is no longer queued while it is being handled, so the hasMessages check in
          // scheduleConfigSync passes and the next sync is set an hour out.
          scheduleConfigSync(1000 * 60 * 60);
          break;
        case 3:
          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LockScreenService.this);
          long firstLaunchTime = sp.getLong("first_launch_time", System.currentTimeMillis());
          long appDuration = System.currentTimeMillis() - firstLaunchTime;
          int autoEnableLockScreenCount = sp.getInt("auto_enable_lockscreen_count", 0);
          // Example: first launch at T. A check at T+5h finds less than 86,400,000 ms and
          // re-queues itself an hour later. The first check at or after T+24h takes the else
          // branch. A count above 0 means the step already ran, so nothing is re-queued.
          if (appDuration < 24 * 3600 * 1000 || autoEnableLockScreenCount > 0) {
            if (autoEnableLockScreenCount <= 0 && !handler.hasMessages(3)) {
              handler.sendEmptyMessageDelayed(3, 3600 * 1000);
            }
          } else {
            // getRequiredVersion returns 0 for packages it does not list, so for them any
            // non-negative version code enables the lock screen.
            if (EventLogger.getVersionCode(LockScreenService.this) >= getRequiredVersion(LockScreenService.this)) {
              sp.edit().putBoolean(LOCK_SCREEN_ENABLED_KEY, true).apply();
              sp.edit().putBoolean("bool_show_charge_screen_item", true).apply();
            }
            // The count is stored even when the version check fails, so this auto-enable step is
            // attempted only once.
            sp.edit().putInt("auto_enable_lockscreen_count", 1).apply();
            handler.removeMessages(3);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Used by onStartCommand with delay 0 and by the what 1 handler with one hour. Does nothing
   * while a sync is already pending.
   */
  private void scheduleConfigSync(long delayMillis) {
    if (!handler.hasMessages(1)) {
      handler.sendEmptyMessageDelayed(1, delayMillis);
    }
  }

  @Override // android.app.Service
  public IBinder onBind(Intent intent) {
    // The service is started, not bound, so binding returns no interface.
    return null;
  }

  public static void startLockScreenService(Context context){
    // Premium users never get the service started from here.
    if(!com.miriria.billing.BillingUtils.isPremiumUser(context)){
      Intent intent = new Intent(context, LockScreenService.class);
      context.startService(intent);
    }
  }

  public static boolean isLockScreenEnabled(Context context){
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Read as an int with default 0, so a user with no stored value counts as older than every
    // positive threshold below.
    int reset_version_code = preferences.getInt(context.getString(R.string.pref_initial_version), 0);
    boolean enabled = preferences.getBoolean(LOCK_SCREEN_ENABLED_KEY, false);
    int current_version_code;
    if ("com.emojifamily.emoji.keyboard".equals(context.getPackageName())) {
      current_version_code = 396;
    }else if ("emoji.keyboard.emoticonkeyboard".equals(context.getPackageName())) {
      current_version_code = 14400;
    }else if ("com.brinefen.keyboard".equals(context.getPackageName())) {
      current_version_code = 386;
    }else {
      current_version_code = 0;
    }
    // 旧版本安装的用户默认开启
    if (reset_version_code < current_version_code) {
      enabled = preferences.getBoolean(LOCK_SCREEN_ENABLED_KEY, true);
    }
    return enabled;
  }

  /**
   * Minimum version code at which the what 3 step auto-enables the lock screen. Only two packages
   * are listed.
   */
  public static int getRequiredVersion(Context context){
    int version = 0;
    if("emoji.keyboard.emoticonkeyboard".equals(context.getPackageName())){
      version = 14400;
    }
    else if ("com.brinefen.keyboard".equals(context.getPackageName())){
      version = 390;
    }
    return version;
  }
}
