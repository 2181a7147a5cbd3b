/*
 * Hosts the backup and restore screen: a two-page pager, backup first and restore second, filled
 * by BackupPagerAdapter through the child fragment manager, with a sliding tab strip above it. It
 * also shows an activate-keyboard banner with a pulsing animation while the keyboard is either not
 * enabled or not the current input method, and hides it once both hold. The page list is built in
 * onCreate and shared with the adapter. The page-switch receiver is registered in onViewCreated
 * and unregistered in onDestroy, and tab views are logged through EventTracker.
 */
package com.android.inputmethod.latin.backup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.fragments.BaseFragment;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

public final class BackupRestoreFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Shared by reference with the pager adapter, so the order of additions in onCreate fixes
     * which tab each page sits on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TextView hintText;
    private RelativeLayout activateLayout;
    private ImageView outerLayerImage;
    private ImageView innerLayerImage;
    private AnimatorSet animatorSet;
    /**
     * Reacts only to the "action_switch_page" broadcast and moves the pager to position 0, the
     * backup tab.
     */
    private BroadcastReceiver switchPageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("action_switch_page".equals(intent.getAction())) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    };

    public static BackupRestoreFragment newInstance() {
        return new BackupRestoreFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backup must be added before restore because BackupPagerAdapter titles position 0 as
        // backup and position 1 as restore.
        fragments.add(BackupFragment.newInstance());
        fragments.add(RestoreFragment.newInstance());
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Records in the default preferences that this screen has been opened, each time the
        // fragment is created.
        prefs.edit()
                .putBoolean("pref_backup_restore_feature_used", true).apply();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_restore, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(
                new BackupPagerAdapter(mActivity, getChildFragmentManager(), fragments));

        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.indicator_tab);
        tabLayout.setCustomTabView(R.layout.sliding_tab_indicator);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(this);

        // The pager starts on the backup page without a selection change, so the first tab view is
        // logged here rather than in onPageSelected.
        EventTracker.trackEvent(mActivity, "BR_Backup_Tab");
        IntentFilter filter = new IntentFilter("action_switch_page");
        // The receiver is registered on the hosting activity, and onDestroy unregisters it from
        // the same activity.
        mActivity.registerReceiver(switchPageReceiver, filter);

        hintText = (TextView) view.findViewById(R.id.activate_keyboard_hint);
        activateLayout = (RelativeLayout) view.findViewById(R.id.relative_activate_keyboard);
        outerLayerImage = (ImageView) view.findViewById(R.id.iv_activate_keyboard_out_layer_anim);
        innerLayerImage = (ImageView) view.findViewById(R.id.iv_activate_keyboard_inner_layer_anim);
        // The banner shows if either check fails, so a keyboard that is enabled but not current
        // still shows it.
        if (!SetupActivity.isImeEnabled(mActivity, mImm) || !SetupActivity.isImeCurrent(mActivity, mImm)) {
            activateLayout.setVisibility(View.VISIBLE);
        } else {
            activateLayout.setVisibility(View.GONE);
        }
        activateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Enabling comes first: an enabled but not current keyboard gets the picker, and
                // when both checks pass the click only logs the event.
                if (!SetupActivity.isImeEnabled(mActivity, mImm)) {
                    showIMESettings(false);
                } else if (!SetupActivity.isImeCurrent(mActivity, mImm)) {
                    showIMEPicker();
                }
                EventTracker.trackEvent(mActivity, "ACTIVATE_KEYBOARD_MainActivity");
            }
        });
        // A previous animation, for example from an earlier view of this fragment, is stopped with
        // its listeners removed before a new set replaces it.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator anim1_1 = ObjectAnimator.ofFloat(outerLayerImage, "scaleY", new float[]{1.0f, 6.0f});
        ObjectAnimator anim1_2 = ObjectAnimator.ofFloat(outerLayerImage, "scaleX", new float[]{1.0f, 6.0f});
        ObjectAnimator anim1_3 = ObjectAnimator.ofFloat(outerLayerImage, "alpha", new float[]{1.0f, 0.3f});
        // A repeat count of -1 is ValueAnimator.INFINITE, so each of the three animators loops
        // until the set is cancelled.
        anim1_1.setRepeatCount(-1);
        anim1_1.setRepeatMode(-1);
        anim1_2.setRepeatCount(-1);
        anim1_2.setRepeatMode(-1);
        anim1_3.setRepeatCount(-1);
        anim1_3.setRepeatMode(-1);
        animatorSet.playTogether(anim1_1, anim1_2, anim1_3);
        // The outer ring grows from 1x to 6x while fading from full to 0.3 alpha over one second
        // per cycle, starting after half a second.
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(500L);
        animatorSet.start();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Position 0 is the backup page; every other position, here only 1, is logged as the
        // restore tab.
        if (position == 0) {
            EventTracker.trackEvent(mActivity, "BR_Backup_Tab");
        } else {
            EventTracker.trackEvent(mActivity, "BR_Restore_Tab");
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onDestroy() {
        // Clearing empties the same list the adapter holds, so its getCount drops to 0 after this
        // point.
        if (fragments != null && !fragments.isEmpty()) {
            fragments.clear();
            fragments = null;
        }
        // Cancelling stops the infinitely repeating pulse so it does not outlive the fragment.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        if (switchPageReceiver != null) {
            mActivity.unregisterReceiver(switchPageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Rechecks the keyboard state on every resume, since the user may return from the input method
     * settings or picker having enabled or selected it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (activateLayout != null) {
            if (!SetupActivity.isImeEnabled(mActivity, mImm) || !SetupActivity.isImeCurrent(mActivity, mImm)) {
                activateLayout.setVisibility(View.VISIBLE);
            } else {
                activateLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void hideActivateView() {
        if (activateLayout != null) {
            activateLayout.setVisibility(View.GONE);
        }
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }
}
