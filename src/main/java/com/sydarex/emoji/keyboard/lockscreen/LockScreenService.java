/*
 * Keeps a sticky background service that shows LockScreenActivity while charging, unless the app
 * is purchased, the lock screen setting is off, or a call is ringing or off-hook. onCreate
 * registers a power receiver that saves the charging state to shared preferences and adjusts the
 * system keyguard. It also registers a screen-off receiver that reads that saved state and a
 * call-state listener whose latest state both receivers check, and it starts loading a native ad
 * into AdLoaderHolder. initialize settles the setting once and starts the service if none is
 * running; onDestroy unregisters what onCreate registered.
 */
package com.sydarex.emoji.keyboard.lockscreen;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.inputmethod.latin.kkuirearch.utils.AdLoaderHolder;
import com.brinefen.keyboard.R;
import com.mopub.nativeads.MoPubNativeAdLoader;
import com.miriria.billing.BillingStatus;
import com.miriria.promotion.util.PromotionUtils;

public class LockScreenService extends Service {
	public static String serviceStartAction="com.sydarex.emoji.keyboard.lockscreen.SERVICE_START";
	public static  String unlockAction = "com.sydarex.emoji.keyboard.lockscreen.UNLOCK";
	public static String lockScreenEnableKey = "lock_screen_enable";
	public static String serviceClassName = "com.sydarex.emoji.keyboard.lockscreen.LockScreenService";
	private static final Boolean DEBUG = false;
	private BroadcastReceiver screenOffReceiver = null;
	/**
	 * Holds the latest state from the call listener, starting at 0 (CALL_STATE_IDLE); both
	 * receivers skip showing the activity while it is ringing or off-hook.
	 */
	int callState = 0;
	private PhoneStateListener phoneStateListener = null;
	KeyguardManager keyguardManager = null;
	/**
	 * Created once from keyguardManager and reused, so disable and reenable act on the same lock.
	 */
	KeyguardManager.KeyguardLock keyguardLock = null;
	//监听充电状态的广播接收者
	private BroadcastReceiver powerReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String TAG = "LockScreenService";
			// Any action other than the two registered ones leaves power false, just like a
			// disconnect.
			boolean power = false;
			if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				Log.d(TAG, "power disconnected");
				power = false;
			} else {
				if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
					Log.d(TAG, "power connected");
					power = true;
				}
			}
			//更新充电状态
			PreferenceManager.getDefaultSharedPreferences(LockScreenService.this).edit().putBoolean("power_status", power).apply();
			// The setting defaults to false, but when the stored initial version is below 386 the
			// default is true, so for those installs the setting counts as on unless it was
			// written false.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LockScreenService.this);
			int initVersion = prefs.getInt("pref_kk_initial_version", 0);
			boolean isEnable = prefs.getBoolean(LockScreenService.lockScreenEnableKey, false);
			//初始版本低于386时，锁屏开关默认打开
			if (initVersion < 386) {
				isEnable = prefs.getBoolean(LockScreenService.lockScreenEnableKey, true);
			}
			//已购买或者锁屏开关关闭时不处理
			if (BillingStatus.isPurchased(context) || !isEnable) {
				// The charging state is already saved above, so the screen-off receiver still sees
				// it even when this receiver stops here.
				return;
			}
		    //获取系统的keyguardManager
			if(keyguardManager == null) {
				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			}
         //锁屏
			if (keyguardLock == null) {
				keyguardLock = keyguardManager.newKeyguardLock("LauncherLock");
			}
			//取消或者显示系统锁屏功能
			if (power && !keyguardManager.isKeyguardSecure()) {
				// The system keyguard is disabled only while charging on a device without a secure
				// lock; on disconnect, or with a secure lock, it is re-enabled.
				keyguardLock.disableKeyguard();
			} else {
				keyguardLock.reenableKeyguard();
			}
        //如果是通话状态，则不显示我们的锁屏界面，如果是空闲状态则显示
			if (callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) {
				// Runs on connect and on disconnect alike, so unplugging with the feature on also
				// brings up the activity when no call is active.
				Intent lockIntent = new Intent();
				lockIntent.setClass(LockScreenService.this, LockScreenActivity.class);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				LockScreenService.this.startActivity(lockIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		if (DEBUG) {
			Log.d("LockScreenService", "LockScreenService onCreate()");
		}
		super.onCreate();
		//注册电量状态显示的监听器
		IntentFilter powerFilter = new IntentFilter();
		powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(powerReceiver, powerFilter);
		if (screenOffReceiver == null) {
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context ctx, Intent intent) {
					String action = intent.getAction();
					String TAG = "LockScreenService";
					Log.d(TAG, "LockScreenService get action: " + action);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LockScreenService.this);
					int initVersion = prefs.getInt("pref_kk_initial_version", 0);
					boolean isEnable = prefs.getBoolean(LockScreenService.lockScreenEnableKey, false);
					//初始版本低于386时，锁屏开关默认打开
					if (initVersion < 386) {
						isEnable = prefs.getBoolean(LockScreenService.lockScreenEnableKey, true);
					}
					Log.d(TAG, "isEnable--" + isEnable);
					//锁屏开关关闭或者推广模块禁用时不处理
					if (!isEnable || PromotionUtils.isDisabled(ctx)) {
						// Unlike the power receiver, this one also stops when PromotionUtils
						// reports the promotion module disabled, but it does not check the
						// purchase state.
						return;
					}
					//判断是否是充电状态
					boolean power = prefs.getBoolean("power_status", false);
					//如果不是充电状态则退出
					if (!power) {
						// Reads the flag written by the power receiver; until a power event has
						// been recorded it defaults to false and nothing is shown.
						return;
					}
					//接受到屏幕显示状态的广播，如果是熄灭状态，并且没有接到电话则显示我们的锁屏界面
					if (action.equals(Intent.ACTION_SCREEN_OFF) && callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) {
						Intent lockIntent = new Intent();
						lockIntent.setClass(LockScreenService.this, LockScreenActivity.class);
						lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						LockScreenService.this.startActivity(lockIntent);
					} 
				}
			};
			 //注册屏幕显示状态的广播
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenOffReceiver, screenFilter);
		}

		//添加电话状态监听器
		phoneStateListener = new PhoneStateListener() {
			@Override
			//更新电话状态
			public final void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// The state is stored before the switch so the receivers see the new value; on
				// ringing, unlockAction is broadcast for whatever component listens for it.
				callState = state;
				//如果电话状态是响铃的时候，发送解锁广播
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						Intent intent = new Intent(unlockAction);
						LockScreenService.this.sendBroadcast(intent);
						break;

					default:
						break;

				}
			}
		};
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		String adUnitId = getString(R.string.mopub_native_charge_lock_screen_ad_id);
		// Replaces whatever loader the shared static field held; loading starts here, before the
		// lock screen is shown.
		AdLoaderHolder.adLoader = new MoPubNativeAdLoader(this, 1);
		AdLoaderHolder.adLoader.loadAds(adUnitId, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销电量状态监听器
		if (powerReceiver != null) {
			unregisterReceiver(powerReceiver);
		}
		//注销屏幕显示状态监听
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
		if (phoneStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
			// LISTEN_NONE stops call-state callbacks for this listener.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which re-runs
		// onCreate and re-registers the receivers.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Looks for a running service whose class name matches serviceClassName, ignoring case, and
	 * calls startService only when none is found.
	 */
	private static void ensureServiceRunning(Context context) {
		boolean running = false;
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equalsIgnoreCase(serviceClassName)) {
				running = true;
				break;
			}
		}
		if (!running) {
			if (DEBUG) {
				Log.d("LockScreenService", "NO LockScreenService running, Launch one, packageName: " + context.getPackageName());
			}
			context.startService(new Intent(context, LockScreenService.class));
		} else {
			if (DEBUG) {
				Log.d("LockScreenService", "Another LockScreenService already running, just skip! packageName: " + context.getPackageName());
			}
		}
	}
	
	public static void initialize(Context context) {
		// Purchased users neither get their setting initialized nor have the service started.
		if (BillingStatus.isPurchased(context)) {
			return;
		}
		//这里只有第一次启动的时候才可能会更新锁屏开关设置
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The prefs_initial flag makes this block run once until preferences are cleared; later
		// calls go straight to ensureServiceRunning.
		if (!prefs.getBoolean("prefs_initial", false)) {
			//获取初始化版本代码
			int initVersion = prefs.getInt("pref_kk_initial_version", 0);
			Log.d("LockScreenService","initVersion" + initVersion);
			//如果小于加入锁屏功能的版本代码，则关闭锁屏开关
			if (initVersion < Integer.parseInt(context.getString(R.string.lock_screen_added_version_code))) {
				// Installs whose initial version is below the lock_screen_added_version_code
				// resource get the setting written false, which overrides the true default the
				// receivers otherwise apply below 386.
				prefs.edit().putBoolean(LockScreenService.lockScreenEnableKey, false).apply();
				
			}
			prefs.edit().putBoolean("prefs_initial", true).apply();
		}
		ensureServiceRunning(context);
	}

}
