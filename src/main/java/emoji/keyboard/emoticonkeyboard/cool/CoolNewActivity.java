/*
 * Full-screen activity shown over the lock screen, hosting a two-page pager whose page 0 is an
 * empty fragment and page 1 a CoolFragment; swiping to page 0 finishes it. A registered receiver
 * closes it on unlock broadcasts from CoolService or LockScreenService. It keeps the
 * cool_launching preference true while alive and false after destroy, and finishes on resume if
 * the lock-screen-enable preference is off. A shared Handler runs chained runnables that hide the
 * action bar and then the system UI, while intents carrying para=ad instead disable a non-secure
 * keyguard and briefly wake the screen.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.inputmethod.latin.utils.BrightnessUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.lockscreen.LockScreenService;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏界面
 */
public class CoolNewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private View rootView;

    /**
     * Serves pages straight from the given list by position; a null list yields zero pages.
     */
    final class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        FragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public final int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }
    }

    /**
     * Lets CoolFragment restart the hide chain for the action bar and system UI once it reports
     * being dismissed.
     */
    final class HideActionBarListener implements CoolFragment.DismissCallback {
        @Override
        public final void onDismissed() {
            scheduleHideActionBar();
        }
    }

    private List<Fragment> fragments = new ArrayList<>();
    final Handler handler = new Handler();
    /**
     * First step of the hide chain: hides the action bar if there is one, then queues
     * hideSystemUiRunnable 300 ms later on the same handler, so the system UI flags are applied
     * after the bar is gone.
     */
    private final Runnable hideActionBarRunnable = new Runnable() {
        public final void run() {
            ActionBar actionBar = CoolNewActivity.this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            CoolNewActivity.this.handler.postDelayed(CoolNewActivity.this.hideSystemUiRunnable, 300);
        }
    };
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint({"InlinedApi"})
        public final void run() {
            CoolNewActivity.this.rootView.setSystemUiVisibility(5895);
        }
    };
    /**
     * Set in onNewIntent and cleared in onStop, so onStart can tell whether the current visit came
     * from an ad intent.
     */
    Intent lastIntent = null;

    private KeyguardManager keyguardManager;
    /**
     * Acts only when isKeyguardRestricted is true and isKeyguardSecure is false; below SDK 16 the
     * secure check always reports false. Any exception from creating or disabling the lock is
     * logged and ignored, and the lock object is kept in keyguardLock.
     */
    final void disableKeyguard() {
        if (isKeyguardRestricted() && !isKeyguardSecure()) {
            try {
                this.keyguardLock = keyguardManager.newKeyguardLock(getClass().getCanonicalName());
                this.keyguardLock.disableKeyguard();
            } catch (Exception e) {
                Log.w("ScreenActivity", " Cannot disable keyguard.");
            }
        }
    }

    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Lazily fetches the KeyguardManager shared with isKeyguardRestricted. disableKeyguard depends
     * on one of these two having run before it uses the field.
     */
    private boolean isKeyguardSecure() {
        if (this.keyguardManager == null) {
            this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        }
        return Build.VERSION.SDK_INT >= 16 && this.keyguardManager.isKeyguardSecure();
    }

    /**
     * The higher the API level, the more keyguard states count: from 22 also device-locked, from
     * 16 secure and locked, and below 16 only restricted input mode.
     */
    private boolean isKeyguardRestricted() {
        if (this.keyguardManager == null) {
            this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        }
        int version = Build.VERSION.SDK_INT;
        if (version >= 22) {
            return this.keyguardManager.isKeyguardSecure() || this.keyguardManager.isDeviceLocked() || this.keyguardManager.isKeyguardLocked() || this.keyguardManager.inKeyguardRestrictedInputMode();
        } else if (version >= 16) {
            return this.keyguardManager.isKeyguardSecure() || this.keyguardManager.isKeyguardLocked() || this.keyguardManager.inKeyguardRestrictedInputMode();
        } else {
            return this.keyguardManager.inKeyguardRestrictedInputMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_new);
        rootView = findViewById(R.id.root);

        // These window flags let the activity appear full-screen over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // finishReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoolService.unlockAction);
        filter.addAction(LockScreenService.UNLOCK_ACTION);
        registerReceiver(finishReceiver, filter);
        // Stays true until onDestroy writes false, marking that this screen is running.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("cool_launching", true).apply();

        // Page 0 is an empty placeholder. Starting on page 1 means a swipe back to page 0 fires
        // onPageSelected and finishes the activity.
        fragments.add(new Fragment());
        CoolFragment coolFragment = CoolFragment.newInstance();
        coolFragment.dismissCallback = new HideActionBarListener();
        fragments.add(coolFragment);
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);

        EventTracker.logEvent(this, "COOL_LAUNCHED");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.logEvent(this, "COOL_SHOW");

        // The enable preference defaults to true, so only an explicit false closes the screen on
        // resume.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CoolService.lockScreenEnable, true)) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver, pending handler callbacks and the launch flag are all undone here, so no
        // delayed runnable touches the view after destroy.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        fragments.clear();
        handler.removeCallbacksAndMessages(null);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("cool_launching", false).apply();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String para = "";
        if (intent != null) {
            lastIntent = intent;
            para = intent.getStringExtra("para");
        }

        // For the ad case, a runnable posted after 1 ms disables the keyguard. If the screen is
        // off, it acquires a wake lock with a 10 s timeout, sets brightness level 2 after 500 ms,
        // and releases the lock after 1500 ms if it is still held. Other intents just restart the
        // hide chain.
        if ("ad".equals(para)) {
            handler.postDelayed(new Runnable() {
                public final void run() {
                    disableKeyguard();

                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    if (pm != null) {
                        try {
                            if (!pm.isScreenOn()) {
                                final PowerManager.WakeLock temp = pm.newWakeLock(268435466, "screen_manager");
                                temp.acquire(10000);

                                handler.postDelayed(new Runnable() {
                                    public final void run() {
                                        BrightnessUtils.setBrightness(CoolNewActivity.this, 2);
                                    }
                                }, 500);

                                handler.postDelayed(new Runnable() {
                                    public final void run() {
                                        if (temp.isHeld()) {
                                            temp.release();
                                        }
                                    }
                                }, 1500);
                            }
                        } catch (Exception e) {
                            Log.w("Screen activity", " wake lock exception " + e.getMessage());
                        }
                    }
                }
            }, 1);
        } else {
            scheduleHideActionBar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        // Brightness is re-synced on start unless the visit came from an ad intent, whose runnable
        // sets brightness itself.
        if (lastIntent == null || !"ad".equals(lastIntent.getStringExtra("para"))) {
            adjustScreenBrightness();
        }
        super.onStart();
        disableKeyguard();
    }

    @Override
    public void onStop() {
        lastIntent = null;
        super.onStop();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Reaching the empty first page closes the lock screen.
        if (i == 0) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Brightness is re-synced as soon as the user starts dragging a page.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            adjustScreenBrightness();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        scheduleHideActionBar();
    }

    /**
     * Removing before posting leaves at most one pending start of the hide chain; a delay of 0
     * still defers it until after the current message.
     */
    private void scheduleHideActionBar() {
        this.handler.removeCallbacks(this.hideActionBarRunnable);
        this.handler.postDelayed(this.hideActionBarRunnable, 0);
    }

    private void adjustScreenBrightness() {
        int brightness = BrightnessUtils.getBrightness(this);
        // The window's brightness float is truncated to int before comparing with the stored
        // level, and setBrightness runs only when they differ.
        if (((int) getWindow().getAttributes().screenBrightness) != brightness) {
            BrightnessUtils.setBrightness(this, brightness);
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
