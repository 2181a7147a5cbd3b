/*
 * Base for the app's tabbed fragments. It drives a floating action button that walks the user
 * through three steps: enabling this keyboard in system settings, then picking it as the current
 * input method, then previewing a theme. Two content observers watch the secure settings for
 * enabled and default input methods. The flags mShowIMESettings and mShowIMEPicker, armed when the
 * settings screen or the picker is opened, make each observer act only on changes that follow such
 * a request. Once the keyboard becomes current, an ACTION_HIDE_ACTIVATE_VIEW broadcast reaches the
 * receiver registered in onCreate, which calls the hideActivateView hook. onAttach must run before
 * onCreate because onCreate reads mActivity.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.CollectDataReminderActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.ViewPulseAnimator;
import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.google.ResultFragment;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class BaseFragment extends ResultFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "BaseFragment";
    /**
     * Set in onAttach and dereferenced by every later callback, observer and click listener.
     */
    public Activity mActivity;
    private ContentObserver mEnableIMEObserver,mDefIMEObserver;
    private ContentResolver mEnableIMEResolver, mDefIMEResolver;
    /**
     * Armed by showIMESettings and showIMEPicker and cleared by the matching observer after it
     * acts, so only the first matching settings change after a request moves the flow on.
     */
    private boolean mShowIMESettings, mShowIMEPicker;
    public InputMethodManager mImm;
    private FloatingActionButton mFab;
    private View mMainView;
    /**
     * Once true, onResume no longer starts the pulse animation on the button.
     */
    public static final String PREF_FAB_CLICKED = "pref_fab_clicked";
    private AnimatorSet mAnimatorSet;
    /**
     * The same action string is sent by mDefIMEObserver and matched by mReceiver.
     */
    public static final String ACTION_HIDE_ACTIVATE_VIEW = "com.brinefen.keyboard.intent.action.ACTION_HIDE_ACTIVATE_VIEW";

    public BaseFragment() {
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed by the isImeEnabled and isImeCurrent checks in the observers and click listeners.
        this.mImm = (InputMethodManager)this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mEnableIMEResolver = this.mActivity.getContentResolver();
        Uri enableImeUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);
        // The Handler binds to the looper of the thread running onCreate, the main thread, so
        // onChange may start activities and show the picker.
        this.mEnableIMEObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Example: the button opened settings (flag true) and the user turns the keyboard
                // on. The setup activity is brought forward, the picker opens for the next step,
                // and the flag is cleared so later toggles do nothing.
                if (SetupActivity.isImeEnabled(mActivity,mImm) && mShowIMESettings) {
                    EventTracker.logEvent(mActivity, "KEYBOARD_ENABLED");
                    Intent intent = new Intent(mActivity, KKEmojiSetupActivity.class);
                    // If an instance of the setup activity is already in the task, the activities
                    // above it are finished and that instance comes to the front instead of a new
                    // copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showIMEPicker();
                    mShowIMESettings = false;
                }
            }
        };
        this.mEnableIMEResolver.registerContentObserver(enableImeUri,false,this.mEnableIMEObserver);

        Uri defIMEUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);

        this.mDefIMEObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Reacts only after showIMEPicker was called and this keyboard is now the default;
                // the broadcast tells every registered receiver to hide its activation view.
                if (SetupActivity.isImeCurrent(mActivity,mImm) && mShowIMEPicker) {
                    EventTracker.logEvent(mActivity, "KEYBOARD_SELECTED");
                    mShowIMEPicker = false;
                    Intent intent = new Intent(ACTION_HIDE_ACTIVATE_VIEW);
                    mActivity.sendBroadcast(intent);
                }
            }
        };
        this.mDefIMEResolver = this.mActivity.getContentResolver();
        this.mDefIMEResolver.registerContentObserver(defIMEUri,false,this.mDefIMEObserver);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.fab, because showPlayBtn uses mFab without a null check.
        View rootView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        mMainView = rootView;
        mFab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        // The setup and preview action is the default; subclasses can switch the button with
        // showMoreThemeBtn or showMoreArtBtn.
        showPlayBtn();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFab stays null in subclasses that inflate their own layout without calling this
        // onCreateView, such as CategoryFragment, so the pulse is skipped there.
        if (mFab != null && !PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PREF_FAB_CLICKED, false)) {
            mAnimatorSet = ViewPulseAnimator.startPulse(mFab);
            if (mAnimatorSet != null) {
                mAnimatorSet.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pulse while paused; onResume starts a new one as long as the button has not
        // been clicked.
        if (!PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PREF_FAB_CLICKED, false)) {
            if (mAnimatorSet != null) {
                cancelAnimatorSet();
            }
        }
    }

    private void cancelAnimatorSet() {
        // Listeners are removed first, so none of them reacts to the end and cancel calls that
        // follow.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.end();
        mAnimatorSet.cancel();
    }

    public void showPlayBtn(){
        mFab.setVisibility(View.VISIBLE);
        mFab.setImageResource(R.drawable.ic_keyboard_preview);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first unmet step decides the action: not enabled opens settings, enabled but
                // not current opens the picker, and current opens the preview dialog, which
                // requires the host activity to be KKEmojiSetupActivity.
                if(!SetupActivity.isImeEnabled(mActivity,mImm)) {
                    showIMESettings(true);
                }else{
                    if(!SetupActivity.isImeCurrent(mActivity,mImm)){
                        showIMEPicker();
                    }else{
                        ((KKEmojiSetupActivity)mActivity).showThemePreviewDialog();
                    }
                }
                // The click flag is written only while an animation exists. If the pulse was never
                // started, for example because the flag is already true, nothing is written.
                if (mAnimatorSet != null) {
                    cancelAnimatorSet();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(PREF_FAB_CLICKED, true).apply();
                }
                EventTracker.logEvent(mActivity, "KEYBOARD_PREVIEW");
            }
        });
    }

    /**
     * bool picks the companion UI, either a reminder activity or a toast. Both paths arm
     * mShowIMESettings so mEnableIMEObserver can take over once the keyboard is enabled.
     */
    public void showIMESettings(boolean bool) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        if(bool) {
            // Started after the settings screen, so it opens on top of it.
            Intent i = new Intent(mActivity, CollectDataReminderActivity.class);
            i.putExtra("from", "BaseFragment");
            startActivity(i);
        }else{
            Toast.makeText(mActivity,R.string.msg_enable_emoji_keyboard,Toast.LENGTH_LONG).show();
        }
        EventTracker.logEvent(mActivity, "ENABLE_KEYBOARD");
        this.mShowIMESettings = true;
    }

    public void showIMEPicker() {
        this.mImm.showInputMethodPicker();
        // Armed so that mDefIMEObserver handles the selection the user makes in the picker.
        this.mShowIMEPicker = true;
        Toast.makeText(mActivity,R.string.msg_switch_to_emoji_keyboard,Toast.LENGTH_LONG).show();
        EventTracker.logEvent(mActivity, "SELECT_KEYBOARD");
    }

    /**
     * Points the button at a store search; a click does the same pulse cancel and flag write as
     * the preview button.
     */
    public void showMoreThemeBtn(){

        this.mFab.setVisibility(View.VISIBLE);
        mFab.setImageResource(R.drawable.ic_play_more);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignUtils.openMarketUrl(mActivity,"market://search?q=pub:Example Studio");
                if (mAnimatorSet != null) {
                    cancelAnimatorSet();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(PREF_FAB_CLICKED, true).apply();
                }
                EventTracker.logEvent(mActivity, "ONLINE_THEME_MORE");
            }
        });
    }

    /**
     * Same as showMoreThemeBtn apart from the search query and the logged event.
     */
    public void showMoreArtBtn(){
        this.mFab.setVisibility(View.VISIBLE);
        mFab.setImageResource(R.drawable.ic_play_more);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignUtils.openMarketUrl(mActivity,"market://search?q=pub:Sample Labs");
                if (mAnimatorSet != null) {
                    cancelAnimatorSet();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(PREF_FAB_CLICKED, true).apply();
                }
                EventTracker.logEvent(mActivity, "ONLINE_ART_MORE");
            }
        });
    }

    /**
     * Null-checked, unlike the show methods, so it also works when the layout has no button.
     */
    public void hideFABtn(){
        if(this.mFab != null) {
            this.mFab.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPageSelected () {
    }

    @Override
    public void onDestroy() {
        // Unregisters everything registered in onCreate before the superclass teardown.
        this.mEnableIMEResolver.unregisterContentObserver(this.mEnableIMEObserver);
        this.mDefIMEResolver.unregisterContentObserver(this.mDefIMEObserver);
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Default hook returns false; subclasses override it.
     */
    public boolean onBackPressed(){
        return false;
    }

    /**
     * Called by mReceiver when the keyboard becomes current; empty unless a subclass overrides it.
     */
    public void hideActivateView(){

    }

    public void setCurrentItem(int item){

    }

    /**
     * Created with the fragment, so it exists before onCreate registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_HIDE_ACTIVATE_VIEW.equals(intent.getAction())) {
                hideActivateView();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HIDE_ACTIVATE_VIEW);
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        // Nulling the field turns any second call into a no-op.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
