/*
 * Walks the user through two setup steps for this keyboard inside a dialog: enabling it in the
 * system input-method settings, then choosing it as the current input method. Each onResume reads
 * the enabled and current state to decide which of the two buttons is active and shaking. Pressing
 * the enable button opens system settings and arms returnedFromSettings; an observer on the
 * enabled-methods setting then brings the dialog back and opens the picker. onPause posts a
 * reminder notification while setup is incomplete, and once the keyboard is current, focus changes
 * clear notifications and usually close the dialog. Both observers are registered in onCreate and
 * released in onDestroy.
 */
package com.brinefen.keyboard.app.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;

public class KeyboardSetupDialogNewActivity extends Activity {
    /**
     * Vibration pattern for the reminder: no initial delay, then vibrate for 500 ms.
     */
    private final static long[] sVibratePattern = {0, 500};

    private Button enableButton;
    private ImageView closeButton;
    private Button selectButton;
    /**
     * Set only by openImeSettings and cleared by the enabled-methods observer once it has acted,
     * so that observer reacts only after this dialog sent the user to settings.
     */
    private boolean returnedFromSettings;
    private InputMethodManager inputMethodManager;
    private AnimatorSet enableAnimator;
    private AnimatorSet selectAnimator;

    private ContentObserver enabledObserver;
    private ContentResolver enabledResolver;
    private ContentObserver defaultObserver;
    private ContentResolver defaultResolver;

    /**
     * Marks that the user left through the enable button, so onPause skips the reminder for that
     * expected departure; onResume resets it.
     */
    private boolean clickedEnable = false;

    // Shakes the view and starts over each time the shake ends.
    private AnimatorSet createRotationAnimator(View view) {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Rotation keyframes in degrees swing with shrinking amplitude (10, 6, 3) and settle at 0,
        // spread over the 1500 ms duration set below.
        Animator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel() also fires onAnimationEnd, so without this flag, cancelling in
            // onPause or onResume would immediately restart the loop.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Reset on every start so that a set cancelled earlier can loop again when
                // onResume starts it later.
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    // The 500 ms start delay applies to each restart, so one cycle is a 500 ms
                    // pause plus a 1500 ms shake.
                    animatorSet.start();
                }
            }
        });
        animatorSet.setDuration(1500);
        animatorSet.setStartDelay(500);
        return animatorSet;
    }

    private void showEnableNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle(getResources().getString(R.string.enable_setting));
        builder.setContentText(getResources().getString(R.string.click_into_this_notice_to_enble));
        builder.setSmallIcon(R.drawable.enable_picture_notification);
        builder.setVibrate(sVibratePattern);

        Intent intent           = new Intent(this, KeyboardSetupDialogNewActivity.class);
        // The back stack built from this activity's declared parents means that pressing Back from
        // a dialog opened by the notification lands on that parent rather than leaving the app.
        TaskStackBuilder stack  = TaskStackBuilder.create(this);

        stack.addParentStack(this);
        stack.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated
        // reminders; it is immutable because nothing adds to it later.
        PendingIntent intent_pending = stack.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(intent_pending);

        NotificationManager notiManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getResources().getString(R.string.new_version_notif_channel_id);
            notiManager.createNotificationChannel(new NotificationChannel(channelId,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(channelId);
        }
        // The fixed id 1 makes a later reminder replace the earlier one instead of stacking a
        // second notification.
        notiManager.notify(1, builder.build());
    }

    private void showInputMethodPicker() {
        this.inputMethodManager.showInputMethodPicker();
        // Below API 23 the hint comes from ImeSetupHelper; from API 23 onward a long toast is
        // shown instead, alongside the system picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ImeSetupHelper.getInstance(this).showPickerHint();
        } else {
            Toast.makeText(this, R.string.toast_info_setdefault_namephone, Toast.LENGTH_LONG).show();
        }
    }

    private void openImeSettings() {
        Intent settingIntent = new Intent();
        settingIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        settingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(settingIntent);
        // Set after the settings screen is launched; the enabled-methods observer checks this to
        // tell a change made through this dialog from any other change.
        this.returnedFromSettings = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the dialog open when touched outside of it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.keyboard_setup_dialog_new);

        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.enableButton = (Button) findViewById(R.id.btn_enable_setting);
        this.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the settings screen comes forward, because onPause runs at
                // that moment and would otherwise post the reminder.
                clickedEnable = true;
                openImeSettings();

                // A second screen is launched right after the settings screen, with an extra
                // naming the caller.
                Intent intent = new Intent(KeyboardSetupDialogNewActivity.this, CollectDataReminderActivity.class);
                intent.putExtra("from", "KeyboardSetupDialogActivity");
                startActivity(intent);
            }

        });
        this.enableAnimator = createRotationAnimator(this.enableButton);

        this.selectButton = (Button) findViewById(R.id.btn_select_keyboard);
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethodPicker();
            }
        });
        this.selectAnimator = createRotationAnimator(this.selectButton);

        this.closeButton = (ImageView) findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Spanned spanned = Html.fromHtml("<a href=\"" +
                "https://www.app-vendor.example/xn/PrivacyPolicy.html" + "\">" +
                getString(R.string.privacy_policy) + "</a>");
        SpannableString privacyPolicy = new SpannableString(spanned);
        // The underline spans the whole converted text, so the entire policy label reads as a
        // link.
        privacyPolicy.setSpan(new UnderlineSpan(), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView privacyPolicyTextView = (TextView)findViewById(R.id.privacy_policy_tv);
        privacyPolicyTextView.setText(privacyPolicy);
        privacyPolicyTextView.setLinkTextColor(getResources().getColor(R.color.setup_next_btn_color_light));
        // Without LinkMovementMethod the anchor would render but taps on it would not open the
        // link.
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        this.enabledResolver = getContentResolver();
        Uri enabledUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);
        // The Handler is created on the main thread during onCreate, so onChange runs on the UI
        // thread, where starting activities and showing the picker is allowed.
        this.enabledObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Both conditions are needed. The relaunch uses CLEAR_TOP to bring this dialog
                // back over the settings screen before the picker opens, and clearing the flag
                // stops later edits to the enabled list from repeating this.
                if (SetupActivity.isThisImeEnabled(getApplication(), inputMethodManager) && returnedFromSettings) {
                    Intent setupIntent = new Intent(getApplication(), KeyboardSetupDialogNewActivity.class);
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(setupIntent);
                    showInputMethodPicker();
                    returnedFromSettings = false;
                }
            }
        };
        // notifyForDescendants is false, so only changes to this exact setting URI are delivered.
        this.enabledResolver.registerContentObserver(enabledUri, false, this.enabledObserver);

        Uri defaultUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
        this.defaultObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                SetupActivity.isThisImeCurrent(KeyboardSetupDialogNewActivity.this, inputMethodManager);
            }
        };
        this.defaultResolver = getContentResolver();
        this.defaultResolver.registerContentObserver(defaultUri, false, defaultObserver);
    }

    @Override
    protected void onDestroy() {
        // The observers registered in onCreate must be released here, or the resolver keeps
        // calling into a destroyed activity.
        this.enabledResolver.unregisterContentObserver(this.enabledObserver);
        this.defaultResolver.unregisterContentObserver(this.defaultObserver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reminder is posted when leaving for any reason other than the enable button, if the
        // keyboard is either not enabled or not current.
        if (!this.clickedEnable) {
            if (!SetupActivity.isThisImeEnabled(this, this.inputMethodManager) ||
                    !SetupActivity.isThisImeCurrent(this, this.inputMethodManager)) {
                showEnableNotification();
            }
        }
        // Cancelling sets each animator's cancelled flag, so the shake loop stops while the dialog
        // is hidden and resumes only when onResume starts it again.
        this.enableAnimator.cancel();
        this.selectAnimator.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here so that a later pause without a fresh click on the enable button posts the
        // reminder again.
        this.clickedEnable = false;
        // There are three states. If the keyboard is not enabled, the enable step is active and
        // shakes. If it is enabled but not current, the select step is active and shakes. If it is
        // both, both buttons are dimmed and idle and notifications are cleared.
        if (!SetupActivity.isThisImeEnabled(this, this.inputMethodManager)) {
            this.selectAnimator.cancel();
            this.enableButton.setEnabled(true);
            this.enableButton.setTextColor(getResources().getColor(R.color.text_color));
            this.selectButton.setEnabled(false);
            this.selectButton.setTextColor(getResources().getColor(R.color.setup_next_btn_color_light));
            this.enableAnimator.start();
        } else if (!SetupActivity.isThisImeCurrent(this, this.inputMethodManager)) {
            this.enableAnimator.cancel();
            this.enableButton.setEnabled(false);
            this.enableButton.setTextColor(getResources().getColor(R.color.setup_next_btn_color_light));
            this.selectButton.setEnabled(true);
            this.selectButton.setTextColor(getResources().getColor(R.color.text_color));
            this.selectAnimator.start();
        } else {
            this.selectAnimator.cancel();
            this.enableAnimator.cancel();
            this.enableButton.setEnabled(false);
            this.enableButton.setTextColor(getResources().getColor(R.color.setup_next_btn_color_light));
            this.selectButton.setEnabled(false);
            this.selectButton.setTextColor(getResources().getColor(R.color.setup_next_btn_color_light));
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, including the reminder
            // from showEnableNotification.
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //remove notifications if user has changed the default keyboard
        super.onWindowFocusChanged(hasFocus);
        // Notifications are cleared only when focus is gained, for example when the picker closes.
        // The dialog then closes according to how it was started, as traced below.
        if (SetupActivity.isThisImeCurrent(this, this.inputMethodManager)) {
            if (hasFocus) {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            // stay open only when started for a component other than the preview
            Bundle bundle = this.getIntent().getExtras();
            String previewStr = null;
            if (bundle != null) {
                previewStr = bundle.getString("startPreviewComponent");
            }
            // If the extra is absent, the dialog finishes; if it equals "Preview", it finishes;
            // any other value keeps it open.
            if (previewStr != null) {
                if (previewStr.equals("Preview")) {
                    this.finish();
                }
            } else {
                this.finish();
            }
        }
    }
}
