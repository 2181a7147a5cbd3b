/*
 * Walks the user through two setup steps: first enabling the keyboard in the system input method
 * settings, then picking it as the current input method. The screen also shows swipeable preview
 * images and a linked agreement line. Each time the activity comes back to the foreground,
 * onResume checks both states, enables only the button for the next unfinished step and shakes it
 * with a looping animation. onPause posts a reminder notification while setup is unfinished,
 * except for the pause caused by the step 1 button opening settings. Once the keyboard is
 * selected, onWindowFocusChanged clears notifications and may close the activity, depending on a
 * launch extra.
 */
package com.brinefen.keyboard.kbd;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.setup.SetupActivity;
import com.facebook.appevents.AppEventsLogger;
import com.brinefen.keyboard.R;
import com.miriria.widget.pageindicator.CirclePageIndicator;
import com.miriria.widget.pageindicator.PageIndicator;

public class KeyboardSetupDialogActivity extends Activity {
    private Button step1Button;
    private Button step2Button;
    private TextView agreementText;

    /**
     * Set when step 1 opens settings and reset in onResume, so only the pause caused by that
     * launch skips the reminder notification.
     */
    private boolean settingsOpened = false;
    private InputMethodManager inputMethodManager;

    private AppEventsLogger appEventsLogger;
    /**
     * Kept so the click handlers and onPause can stop the looping shake; each stays null until
     * onResume first starts one.
     */
    private AnimatorSet step1Animator;
    private AnimatorSet step2Animator;

    /**
     * Android vibrate patterns alternate off and on durations in milliseconds: no delay, then
     * vibrate for 500 ms.
     */
    private final long[] vibratePattern = { 0, 500 };

    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    private SetupPagerAdapter pagerAdapter;

    /**
     * One pager page per entry, since the adapter's count and per-position image both come from
     * this array.
     */
    private int[] previewImages = { R.drawable.setup_guide_preview_1,
            R.drawable.setup_guide_preview_2, R.drawable.setup_guide_preview_3,
            R.drawable.setup_guide_preview_4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.setup_keyboard_instructions);

        appEventsLogger = AppEventsLogger.newLogger(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.setup_guide_page_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.setup_guide_page_circle_page_indicator);
        pagerAdapter = new SetupPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set, so it can read the page count from the
        // pager.
        pageIndicator.setViewPager(viewPager);

        step1Button = (Button) findViewById(R.id.step1);
        step1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sets the listener's flag in shakeView, so the shake does not restart
                // once the button is tapped.
                if (step1Animator != null) {
                    step1Animator.cancel();
                }

                // Set before leaving for settings so the onPause that follows does not post the
                // unfinished-setup reminder.
                settingsOpened = true;

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);

                appEventsLogger.logEvent("ENABLE_KEYBOARD");
            }
        });

        step2Button = (Button) findViewById(R.id.step2);
        step2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (step2Animator != null) {
                    step2Animator.cancel();
                }

                // The picker is a system dialog over this window; when it closes, focus returns
                // and onWindowFocusChanged checks whether the keyboard was picked.
                inputMethodManager.showInputMethodPicker();

                appEventsLogger.logEvent("SELECT_KEYBOARD");
            }
        });

        String agreementTextStr = getString(R.string.setup_guide_page_agreement_text2);
        SpannableString agreementSpannable = new SpannableString(agreementTextStr);
        // The span covers the whole string, from 0 to its length, so all of the agreement text
        // acts as one link.
        agreementSpannable.setSpan(new NoUnderlineSpan(
                "http://www.app-site.example/PrivacyPolicy.html"), 0,
                agreementSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText = (TextView) findViewById(R.id.setup_guide_page_agreement_section2);
        agreementText.setText(agreementSpannable);
        agreementText.setLinkTextColor(getResources().getColor(
                R.color.setup_guide_page_agreement_section2_text_color));
        // Without LinkMovementMethod the span is drawn but taps on it do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsOpened = false;

        // Three states: not enabled gives step 1 active; enabled but not selected gives step 2
        // active; both done leaves neither button active and clears notifications.
        if (!SetupActivity.isKeyboardEnabled(this, inputMethodManager)) {
            step1Button.setEnabled(true);
            step1Button.setTextColor(getResources().getColor(
                    R.color.setup_guide_page_buttons_layout_step1_text_color));

            step2Button.setEnabled(false);

            // A new animator replaces the stored one on each resume in this state, and onPause
            // cancels it so it does not keep looping in the background.
            step1Animator = shakeView(step1Button);
        }

        else if (!SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
            step1Button.setEnabled(false);
            // This is logged on every resume in this state, not once.
            appEventsLogger.logEvent("KEYBOARD_ENABLED");

            step2Button.setEnabled(true);

            // The colours swap: the step 1 colour always marks the button that is currently
            // active.
            step1Button.setTextColor(getResources().getColor(
                    R.color.setup_guide_page_buttons_layout_step2_text_color));
            step2Button.setTextColor(getResources().getColor(
                    R.color.setup_guide_page_buttons_layout_step1_text_color));

            step2Animator = shakeView(step2Button);
        }

        else {
            step1Button.setEnabled(false);
            step2Button.setEnabled(false);
            appEventsLogger.logEvent("KEYBOARD_SELECTED");

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remind the user with a notification while setup is unfinished
        if (!settingsOpened
                && (!SetupActivity.isKeyboardEnabled(this, inputMethodManager) || !SetupActivity
                        .isKeyboardSelected(this, inputMethodManager))) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.notification_content_title))
                    .setContentText(getResources().getString(R.string.notification_content_text))
                    .setVibrate(vibratePattern)
                    .setSmallIcon(R.mipmap.ic_launcher_keyboard).setColor(
                            getResources().getColor(R.color.accent_color));
            // Tapping the notification reopens this activity on top of its manifest-declared
            // parent stack. Id 1 is fixed, so repeated pauses replace the reminder rather than add
            // more.
            Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create((Context) this);
            stackBuilder.addParentStack(this);
            stackBuilder.addNextIntent(intent);
            builder.setContentIntent(stackBuilder.a());
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1,
                    builder.build());
        }
        // Stops the self-restarting shake while the screen is not visible.
        if (step1Animator != null) {
            step1Animator.cancel();
        }
        if (step2Animator != null) {
            step2Animator.cancel();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Nothing happens here until the keyboard is the selected input method. Notifications are
        // cleared only when focus is gained.
        if (SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
            Log.d("KeyboardSetupDialogActivity", "onWindowFocusChanged");
            if (hasFocus) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            }

            Bundle bundle = getIntent().getExtras();
            String component = null;

            if (bundle != null) {
                component = bundle.getString("startPreviewComponent");
            }

            // With no extras, or startPreviewComponent set to "Preview", the activity closes once
            // the keyboard is selected; any other value, for example "Settings", keeps it open.
            if (component == null || component.equals("Preview")) {
                finish();
            }
        }
    }

    /**
     * Moves translationX through 0, 25, -25, 15, -15, 6, -6, 0 over 1000 ms, a damped shake that
     * ends at rest. Every start waits 500 ms, so one cycle takes about 1.5 s. ObjectAnimator sets
     * the property by reflection, which is why any Object is accepted.
     */
    private AnimatorSet shakeView(final Object object) {
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(object, "translationX",
                new float[] { 0, 25, -25, 15, -15, 6, -6, 0 }));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel() calls onAnimationCancel before onAnimationEnd, so this flag is set
            // in time to stop the restart below.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restart so the shake repeats until cancelled
                if (!cancelled) {
                    animatorSet.start();
                }
            }
        });

        // Duration set on the AnimatorSet overrides the duration of its child animator.
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(500);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Keeps URLSpan's click handling and link colour. Underlining is turned off after
     * super.updateDrawState, because super is what sets it.
     */
    public class NoUnderlineSpan extends URLSpan {
        public NoUnderlineSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Builds one full-size ImageView per page on demand, and removes it again when the pager drops
     * the page.
     */
    public final class SetupPagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            return previewImages.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(KeyboardSetupDialogActivity.this);
            ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            imageView.setImageResource(previewImages[position]);
            // FIT_XY stretches each preview to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(vp);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged instead
            // of keeping existing views.
            return POSITION_NONE;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }
}
