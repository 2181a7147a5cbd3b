/*
 * Walks the user through two setup steps for this keyboard: opening the system input-method
 * settings, then opening the input-method picker. onCreate builds a four-page instruction pager
 * and the two step buttons, plus a preference-backed checkbox and a linked agreement text. It also
 * registers ContentObservers on the secure settings for enabled and default input methods, which
 * onDestroy unregisters. onResume uses the SetupActivity checks to pick which step button is
 * enabled and shaking, and onPause posts a reminder notification while setup is incomplete. The
 * returningFromSettings and step1Clicked flags are shared by the click handlers, the observer and
 * the lifecycle methods.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.CollectDataReminderActivity;
import com.android.inputmethod.latin.kkuirearch.utils.FloatingGuide;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.welveren.firebase.config.MavlRemoteConfig;
import com.miriria.widget.pageindicator.CirclePageIndicator;
import com.miriria.widget.pageindicator.PageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventLogger;

public class SydaRexSetupDialogActivity extends android.support.v7.app.AppCompatActivity {
    private static final String tag = SydaRexSetupDialogActivity.class.getSimpleName();
    /**
     * Resolvers and observers are kept in fields so onDestroy can unregister the exact observer
     * instances registered in onCreate.
     */
    private ContentResolver inputMethodsResolver;
    private ContentObserver inputMethodsObserver;
    private ContentResolver defaultMethodResolver;
    private ContentObserver defaultMethodObserver;

    private Button step1Button;
    private Button step2Button;

    /**
     * Handles returned by shakeView, kept so the stop methods can detach the restarting listener
     * and cancel the running set.
     */
    private AnimatorSet step1Animator;
    private AnimatorSet step2Animator;

    private InputMethodManager inputMethodManager;

    /**
     * returningFromSettings arms the enabled-methods observer when step 1 opens settings, and the
     * observer clears it after reacting once. step1Clicked stops onPause from posting the reminder
     * when the pause comes from step 1's own launches; onResume resets it.
     */
    private boolean returningFromSettings, step1Clicked = false;

    /**
     * Vibration pattern for the reminder notification: no initial delay, then vibrate for 500 ms.
     */
    private final long[] vibratePattern = {0, 500};


    /**
     * The three arrays are indexed by pager position 0 to 3. Each must have at least as many
     * entries as SetupPagerAdapter.getCount returns, or instantiateItem indexes past the end.
     */
    private int[] pageBackgroundColors = {
            R.color.setup_guide_page_view_page_background_1,
            R.color.setup_guide_page_view_page_background_2,
            R.color.setup_guide_page_view_page_background_3,
            R.color.setup_guide_page_view_page_background_4};

    private int[] pageImages = {
            R.drawable.setup_keyboard_instructions_viewpager_image_view_1,
            R.drawable.setup_keyboard_instructions_viewpager_image_view_2,
            R.drawable.setup_keyboard_instructions_viewpager_image_view_3,
            R.drawable.setup_keyboard_instructions_viewpager_image_view_4
    };

    private int[] pageTexts = {
            R.string.kk_setup_keyboard_instructions_viewpager_text_view_1,
            R.string.kk_setup_keyboard_instructions_viewpager_text_view_2,
            R.string.kk_setup_keyboard_instructions_viewpager_text_view_3,
            R.string.kk_setup_keyboard_instructions_viewpager_text_view_4
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.kk_setup_keyboard_instructions);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        ViewPager setupGuidePagerLayout = (ViewPager) findViewById(R.id.setup_guide_page_viewpager);
        PageIndicator setupGuidePageIndicator = (CirclePageIndicator) findViewById(R.id.setup_guide_page_circle_page_indicator);
        setupGuidePagerLayout.setAdapter(new SetupPagerAdapter());
        setupGuidePageIndicator.setViewPager(setupGuidePagerLayout);

        step1Button = (Button) findViewById(R.id.step1);
        step1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launching anything, so the onPause caused by leaving this screen does
                // not post the reminder notification.
                step1Clicked = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                EventLogger.logEvent(SydaRexSetupDialogActivity.this, "ENABLE_KEYBOARD");
                // Arms the enabled-methods observer so that enabling the keyboard in settings
                // leads on to step 2 automatically.
                returningFromSettings = true;
                Intent collectDataReminderIntent = new Intent(SydaRexSetupDialogActivity.this, CollectDataReminderActivity.class);
                // The "from" extra names this activity as the launcher of the reminder screen.
                collectDataReminderIntent.putExtra("from", "SydaRexSetupDialogActivity");
                startActivity(collectDataReminderIntent);
            }
        });

        step2Button = (Button) findViewById(R.id.step2);
        step2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.showInputMethodPicker();
                EventLogger.logEvent(SydaRexSetupDialogActivity.this, "SELECT_KEYBOARD");
                // Below API 23 a FloatingGuide image is added to the window; on 23 and later a
                // long toast is shown instead.
                if (Build.VERSION.SDK_INT < 23) {
                    FloatingGuide mFloatingLogger = FloatingGuide.getInstance(SydaRexSetupDialogActivity.this);
                    mFloatingLogger.guideImage.setImageResource(R.drawable.keyboard_select_prompt);
                    mFloatingLogger.addGuideToWindow();
                } else {
                    Toast.makeText(SydaRexSetupDialogActivity.this, R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG).show();
                }
            }
        });

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        final LinearLayout memoryBoostContainer = (LinearLayout) findViewById(R.id.enable_boost_container);
        // The flag is flipped on the first creation, so the boost container shows only then. Later
        // creations hide it with INVISIBLE, which keeps its layout space.
        if (preferences.getBoolean("set_up_is_first_launch", true)) {
            editor.putBoolean("set_up_is_first_launch", false).apply();
        } else {
            memoryBoostContainer.setVisibility(View.INVISIBLE);
        }

        final CheckBox enableMemoryBoostCheckBox = (CheckBox) findViewById(R.id.enable_memory_boost);
        // Defaults to checked when nothing is stored yet; every toggle is written straight back
        // with apply.
        enableMemoryBoostCheckBox.setChecked(preferences.getBoolean("memory_boost_enabled", true));
        enableMemoryBoostCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("memory_boost_enabled", isChecked).apply();
            }
        });
        // The checkbox's visibility follows a remote boolean and is set separately from the
        // container's visibility above.
        final boolean remoteKKConfigEnabled = MavlRemoteConfig.getInstane().getRemoteConfigRef().getBoolean("bool_memory_clean_enable", "configns:firebase");
        if (remoteKKConfigEnabled)
            enableMemoryBoostCheckBox.setVisibility(View.VISIBLE);
        else
            enableMemoryBoostCheckBox.setVisibility(View.INVISIBLE);
        // The anchor makes fromHtml attach a URLSpan whose label comes from a string resource. The
        // UnderlineSpan covers the whole text, and LinkMovementMethod below makes the span respond
        // to taps.
        final Spanned agreementTextSpanned = Html.fromHtml("<a href=\"http://www.app-site.example/xn/PrivacyPolicy.html\">"
                + getString(R.string.setup_guide_page_agreement_text2) + "</a>");
        SpannableString agreementTextSpannableString = new SpannableString(agreementTextSpanned);
        agreementTextSpannableString.setSpan(new UnderlineSpan(), 0, agreementTextSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView agreementTextView = (TextView) findViewById(R.id.setup_guide_page_agreement_section2);
        agreementTextView.setText(agreementTextSpannableString);
        agreementTextView.setLinkTextColor(getResources().getColor(R.color.setup_guide_page_agreement_section2_text_color));
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        inputMethodsResolver = getContentResolver();
        final Uri inputMethodsUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);
        inputMethodsObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                // Also receives notifications for changes this app makes itself.
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Both conditions are required, so changes to the enabled list are ignored unless
                // the user arrived via step 1.
                if (SetupActivity.isThisImeEnabled(SydaRexSetupDialogActivity.this, inputMethodManager) && returningFromSettings) {
                    EventLogger.logEvent(SydaRexSetupDialogActivity.this, "KEYBOARD_ENABLED");
					/* Show keyboard selection popup */
                    Intent intent = new Intent(SydaRexSetupDialogActivity.this, SydaRexSetupDialogActivity.class);
                    // CLEAR_TOP with this activity's own class finishes whatever is stacked above
                    // an existing instance in its task, bringing it back to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    if (Build.VERSION.SDK_INT < 23) {
                        FloatingGuide mFloatingLogger = FloatingGuide.getInstance(SydaRexSetupDialogActivity.this);
                        mFloatingLogger.guideImage.setImageResource(R.drawable.keyboard_select_prompt);
                        mFloatingLogger.addGuideToWindow();
                    } else {
                        Toast.makeText(SydaRexSetupDialogActivity.this, R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG).show();
                    }
                    inputMethodManager.showInputMethodPicker();
                    EventLogger.logEvent(SydaRexSetupDialogActivity.this, "SELECT_KEYBOARD");
                    // Cleared last, so later changes to the enabled list do nothing until step 1
                    // is clicked again.
                    returningFromSettings = false;
                }
            }
        };
        inputMethodsResolver.registerContentObserver(inputMethodsUri, false, inputMethodsObserver);

        final Uri defaultMethodUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
        defaultMethodObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // This observer only logs the event; button state is refreshed in onResume
                // instead.
                if (SetupActivity.isThisImeCurrent(SydaRexSetupDialogActivity.this, inputMethodManager)) {
                    EventLogger.logEvent(SydaRexSetupDialogActivity.this, "KEYBOARD_SELECTED");
                }
            }
        };
        defaultMethodResolver = getContentResolver();
        defaultMethodResolver.registerContentObserver(defaultMethodUri, false, defaultMethodObserver);
    }

    /**
     * Supplies the four instruction pages, each with a background colour, image and text taken
     * from the arrays at its position.
     */
    public final class SetupPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the page can be added explicitly below; destroyItem
            // removes the same view.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.kk_setup_keyboard_instructions_viewpager, container, false);
            RelativeLayout setupGuidePagerRelativeLayout = (RelativeLayout) view.findViewById(R.id.kk_setup_guide_page_viewpager_layout);
            setupGuidePagerRelativeLayout.setBackgroundColor(getResources().getColor(pageBackgroundColors[position]));

            ImageView setupGuidePagerImageView = (ImageView) view.findViewById(R.id.kk_setup_guide_page_viewpager_image_view);
            setupGuidePagerImageView.setImageResource(pageImages[position]);

            TextView setupGuidePagerTextView = (TextView) view.findViewById(R.id.kk_setup_guide_page_viewpager_text_view);
            setupGuidePagerTextView.setText(pageTexts[position]);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-create every page after
            // notifyDataSetChanged instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on every resume, so only a click made during this visit can suppress the next
        // onPause notification.
        step1Clicked = false;


        // Three states: not enabled makes step 1 active and shaking, enabled but not current makes
        // step 2 active and shaking. Both true disables the buttons, stops animations and cancels
        // all of this app's notifications, including the onPause reminder.
        if (!SetupActivity.isThisImeEnabled(this, inputMethodManager)) {
            step1Button.setEnabled(true);
            step1Button.setTextColor(getResources().getColor(R.color.setup_guide_page_buttons_layout_step1_text_color));
            step2Button.setEnabled(false);
            stopStep2Animation();
            // Each resume in this state starts a fresh shake and stores the new set in the field.
            step1Animator = shakeView(step1Button);
        } else if (!SetupActivity.isThisImeCurrent(this, inputMethodManager)) {
            step1Button.setEnabled(false);
            step2Button.setEnabled(true);
            step1Button.setTextColor(getResources().getColor(R.color.setup_guide_page_buttons_layout_step2_text_color));
            step2Button.setTextColor(getResources().getColor(R.color.setup_guide_page_buttons_layout_step1_text_color));
            stopStep1Animation();
            step2Animator = shakeView(step2Button);
        } else {
            step1Button.setEnabled(false);
            step2Button.setEnabled(false);
            stopStep1Animation();
            stopStep2Animation();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reminder is posted only when step 1 did not cause the pause and the keyboard is
        // either not enabled or not current.
        if (!step1Clicked)
            if (!SetupActivity.isThisImeEnabled(this, inputMethodManager) || !SetupActivity.isThisImeCurrent(this, inputMethodManager)) {
                NotificationCompat.Builder n = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.notification_content_title))
                        .setContentText(getResources().getString(R.string.notification_content_text))
                        .setSmallIcon(R.mipmap.ic_launcher_keyboard)
                        .setVibrate(vibratePattern);
                n.setColor(getResources().getColor(R.color.accent_color));

                Intent intent = new Intent(this, SydaRexSetupDialogActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // addParentStack builds the back stack from the parent declared for this activity,
                // so Back from the notification follows that chain.
                stackBuilder.addParentStack(this);
                stackBuilder.addNextIntent(intent);
                // With request code 0 and FLAG_UPDATE_CURRENT, every reminder reuses one
                // PendingIntent, updating it instead of creating a new one.
                n.setContentIntent(stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Build and issue the notification:
                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means repeated pauses replace the one reminder rather than stacking
                // several.
                int notificationId = 1;
                notificationManager.notify(notificationId, n.build());
            }
        // Runs on every pause, whether or not a notification was posted, so no shake keeps looping
        // off screen.
        stopStep1Animation();
        stopStep2Animation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the keyboard is current, focus gain clears notifications. The activity finishes
        // unless a startPreviewComponent extra holds something other than "Preview". Examples:
        // extra absent or "Preview" finishes; "Settings" keeps the screen open.
        if (SetupActivity.isThisImeCurrent(this, inputMethodManager)) {
            if (hasFocus) {
                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            String startPreviewComponent = null;
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                startPreviewComponent = b.getString("startPreviewComponent");
            }
            if (startPreviewComponent == null || startPreviewComponent.equals("Preview"))
                finish();
        }
    }

    private AnimatorSet shakeView(final Object targetView) {
        final AnimatorSet set = new AnimatorSet();
        // translationX keyframes 0, 25, -25, 15, -15, 6, -6, 0 give a shrinking wobble that ends
        // back at rest.
        set.playTogether(ObjectAnimator.ofFloat(targetView, "translationX", 0, 25, -25, 15, -15, 6, -6, 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting on end makes the shake loop indefinitely, with the 500 ms start delay
                // applied before each 1000 ms run.
                set.start();
            }
        });
        set.setDuration(1000);
        set.setStartDelay(500);
        set.start();
        return set;
    }

    private void stopStep1Animation() {
        if (step1Animator != null) {
            step1Button.clearAnimation();
            // Listeners are removed before cancel because cancelling also fires onAnimationEnd,
            // whose listener would otherwise start the set again.
            step1Animator.removeAllListeners();
            step1Animator.cancel();
        }

    }

    private void stopStep2Animation() {
        // Null until onResume has first shaken step 2, so pausing before that does nothing here.
        if (step2Animator != null) {
            step2Button.clearAnimation();
            step2Animator.removeAllListeners();
            step2Animator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Both observers are unregistered before super.onDestroy so neither keeps calling into a
        // destroyed activity.
        inputMethodsResolver.unregisterContentObserver(inputMethodsObserver);
        defaultMethodResolver.unregisterContentObserver(defaultMethodObserver);
        super.onDestroy();
    }
}
