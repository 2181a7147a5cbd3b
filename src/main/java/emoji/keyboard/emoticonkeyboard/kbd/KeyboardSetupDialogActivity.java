/*
 * Walks the user through two setup steps: enabling the keyboard in the system input-method
 * settings, then selecting it as the current input method. onResume reads the enabled and selected
 * state, then enables and shakes the button for whichever step is still pending. Two content
 * observers on secure settings watch for changes made elsewhere; once the keyboard becomes enabled
 * after step one, they reopen this dialog and show the picker. onPause posts a reminder
 * notification while setup is unfinished, and reminders are cleared once the keyboard is selected.
 * The observers are registered in onCreate and unregistered in onDestroy.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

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
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.CollectDataReminderActivity;
import com.android.inputmethod.latin.kkuirearch.utils.FloatingGuide;
import com.android.inputmethod.latin.setup.SetupActivity;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class KeyboardSetupDialogActivity extends Activity {

    private static final String logTag = "KeyboardSetupDialogActivity";

    private InputMethodManager inputMethodManager;
    private Button stepOneButton;
    private Button stepTwoButton;
    private Button closeButton;
    private ContentObserver inputMethodsObserver;
    private ContentObserver defaultMethodObserver;
    private ContentResolver inputMethodsResolver;
    private ContentResolver defaultMethodResolver;
    private boolean suppressReminder = false;
    /**
     * Android vibration pattern of no initial delay followed by 500 ms of vibration.
     */
    private final long[] vibratePattern = {0, 500};

    private AnimatorSet stepOneAnimator;
    private AnimatorSet stepTwoAnimator;

    @Override
    protected void onCreate(final Bundle savedBundle) {
        super.onCreate(savedBundle);
        // Touches outside the dialog-styled window don't close it, so the user has to press close
        // or finish the steps.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.setup_keyboard_instructions);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        stepOneButton = (Button) findViewById(R.id.step1);
        stepOneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before leaving for settings so that onPause, which runs as the settings
                // screen opens, skips posting the reminder notification.
                suppressReminder = true;
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                EventTracker.logEvent(getApplication(), "ENABLE_KEYBOARD");
                // Arms the enabled-methods observer, which reacts to a change in the enabled list
                // only after this click.
                awaitingEnable = true;

                // Started from this activity right after the settings intent, with a "from" extra
                // that names this screen as the caller.
                Intent reminder = new Intent(KeyboardSetupDialogActivity.this, CollectDataReminderActivity.class);
                reminder.putExtra("from", "KeyboardSetupDialogActivity");

                startActivity(reminder);
            }
        });
        stepOneAnimator = createRotationAnimator(stepOneButton);


        stepTwoButton = (Button) findViewById(R.id.step2);
        stepTwoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputMethodManager.showInputMethodPicker();
                // The floating guide draws over other apps, so from API 23 it needs the overlay
                // grant; without that grant a long toast is shown instead.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(KeyboardSetupDialogActivity.this)) {
                    FloatingGuide.getInstance(KeyboardSetupDialogActivity.this).showGuide();
                } else {
                    Toast.makeText(KeyboardSetupDialogActivity.this, R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG).show();
                }


                EventTracker.logEvent(getApplication(), "SELECT_KEYBOARD");
            }
        });
        stepTwoAnimator = createRotationAnimator(stepTwoButton);


        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The resource text is wrapped in an anchor and parsed as HTML, so the result carries a
        // clickable URL span.
        final Spanned s = Html.fromHtml("<a href=\"http://www.keyboard-app.example/xn/PrivacyPolicy.html\">"
                + getString(R.string.setup_guide_page_agreement_text2) + "</a>");
        final SpannableString spannable = new SpannableString(s);
        // The underline spans the whole string from 0 to its length; LinkMovementMethod below is
        // what lets the URL span receive taps.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvPolicy = (TextView) findViewById(R.id.tv_section2);
        tvPolicy.setText(spannable);
        tvPolicy.setLinkTextColor(getResources().getColor(R.color.setup_dialog_text));
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());


        inputMethodsResolver = getContentResolver();
        final Uri enabledInputMethodsStringUri =
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);
        // The Handler is created on the main thread here, so onChange runs there and can start
        // activities and show toasts.
        inputMethodsObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                // Changes made by this process are reported too.
                return true;
            }
            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                // Acts only when the keyboard is now enabled and step one was tapped. Clearing
                // awaitingEnable at the end means later changes to the enabled list are ignored
                // until step one is tapped again.
                if (SetupActivity.isKeyboardEnabled(getApplication(), inputMethodManager) && awaitingEnable) {
                    EventTracker.logEvent(getApplication(), "KEYBOARD_ENABLED");
                    final Intent intent = new Intent(KeyboardSetupDialogActivity.this.getApplication(), KeyboardSetupDialogActivity.class);
                    // CLEAR_TOP closes activities above an existing instance of this dialog in its
                    // task, so the dialog comes back to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Goes straight on to step two, doing the same thing as the step-two button.
                    inputMethodManager.showInputMethodPicker();
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(KeyboardSetupDialogActivity.this)) {
                        FloatingGuide.getInstance(KeyboardSetupDialogActivity.this).showGuide();
                    }  else {
                        Toast.makeText(KeyboardSetupDialogActivity.this, R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG).show();
                    }

                    EventTracker.logEvent(getApplication(), "SELECT_KEYBOARD");
                    awaitingEnable = false;
                }
            }
        };
        // Passing false for descendants means only this exact settings URI is watched.
        inputMethodsResolver.registerContentObserver(enabledInputMethodsStringUri, false, inputMethodsObserver);


        defaultMethodResolver = getContentResolver();
        final Uri defaultInputMethodsStringUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
        // Only logs an event when this keyboard becomes the default input method; the button
        // states are refreshed by onResume, not here.
        defaultMethodObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                if(SetupActivity.isKeyboardSelected(KeyboardSetupDialogActivity.this, inputMethodManager)) {
                    EventTracker.logEvent(getApplication(), "KEYBOARD_SELECTED");
                }
            }
        };
        defaultMethodResolver.registerContentObserver(defaultInputMethodsStringUri, false, defaultMethodObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return, so leaving the dialog by any other route posts the reminder
        // again.
        suppressReminder = false;
        // Checks three states in order: not enabled makes step one active; enabled but not
        // selected makes step two active; both done disables both buttons and removes the
        // notifications.
        if(!SetupActivity.isKeyboardEnabled(this, inputMethodManager)) {
            // Each animator restarts itself until cancelled, so the other step's loop must be
            // stopped before this one starts.
            stepTwoAnimator.cancel();
            stepOneButton.setEnabled(true);
            stepOneButton.setTextColor(getResources().getColor(R.color.white));
            stepTwoButton.setEnabled(false);
            stepTwoButton.setTextColor(getResources().getColor(R.color.setup_dialog_text));
            stepOneAnimator.start();
        } else if (!SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
            stepOneAnimator.cancel();
            stepOneButton.setEnabled(false);
            stepOneButton.setTextColor(getResources().getColor(R.color.setup_dialog_text));
            stepTwoButton.setEnabled(true);
            stepTwoButton.setTextColor(getResources().getColor(R.color.white));
            stepTwoAnimator.start();
        } else {
            stepTwoAnimator.cancel();
            stepOneAnimator.cancel();
            stepOneButton.setEnabled(false);
            stepOneButton.setTextColor(getResources().getColor(R.color.setup_dialog_text));
            stepTwoButton.setEnabled(false);
            stepTwoButton.setTextColor(getResources().getColor(R.color.setup_dialog_text));

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when step one has just sent the user to settings.
        if(!suppressReminder) {
            if(!SetupActivity.isKeyboardEnabled(this, inputMethodManager) || !SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.notification_content_title))
                        .setContentText(getResources().getString(R.string.notification_content_text))
                        .setSmallIcon(R.mipmap.ic_launcher_keyboard)
                        .setVibrate(vibratePattern);

                // Tapping the notification reopens this dialog with its parent stack rebuilt by
                // TaskStackBuilder.
                Intent useIntent = new Intent(this, KeyboardSetupDialogActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(this);
                stackBuilder.addNextIntent(useIntent);
                notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Android O and later require a channel; creating a channel whose id already
                    // exists does not add a second one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = getResources().getString(R.string.new_version_notif_channel_id);
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                getResources().getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_HIGH);
                        manager.createNotificationChannel(notificationChannel);
                        notificationBuilder.setChannelId(channelId);
                    }
                    // The fixed id 1 means repeated pauses replace one notification instead of
                    // stacking new ones.
                    manager.notify(1, notificationBuilder.build());
                }

            }
        }
        // Stops the shake loops while the dialog is hidden; onResume starts the relevant one
        // again.
        stepOneAnimator.cancel();
        stepTwoAnimator.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once the keyboard is selected, regaining focus clears notifications. The dialog then
        // closes unless it was launched with a startPreviewComponent extra other than "Preview".
        if(SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
            if (hasFocus) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }

            Bundle extras = getIntent().getExtras();
            String startComponent = null;
            if (extras != null) {
                startComponent = extras.getString("startPreviewComponent");
            }

            // A missing extra or "Preview" finishes the dialog; any other value keeps it open.
            if (startComponent == null || startComponent.equals("Preview")) {
                finish();
            }
        }
    }


    /**
     * Set by the step-one click and cleared by the enabled-methods observer once it has reacted.
     */
    private boolean awaitingEnable;
    /**
     * Builds a looping shake in which rotation swings 0, 10, -10, 6, -6, 3, -3, 0 degrees over
     * 1500 ms after a 500 ms delay. The listener restarts it on each natural end.
     */
    private AnimatorSet createRotationAnimator(final View target) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 0.0F, 10F, -10F, 6F, -6F,	3F, -3F, 0.0F));
        // restart the shake animation each time it ends, unless it was cancelled
        animSet.addListener(new AnimatorListenerAdapter() {
            // Reset on each start so a cancel stops only the current run. cancel() calls
            // onAnimationCancel before onAnimationEnd, so onAnimationEnd sees true and does not
            // restart.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    // Restarting applies the start delay again, so the button pauses 500 ms
                    // between shakes.
                    animSet.start();
                }
            }

        });
        animSet.setDuration(1500);
        animSet.setStartDelay(500);
        return animSet;
    }

    @Override
    protected void onDestroy() {
        // The observers reference this activity, so they are removed here to stop callbacks after
        // it is destroyed.
        inputMethodsResolver.unregisterContentObserver(inputMethodsObserver);
        defaultMethodResolver.unregisterContentObserver(defaultMethodObserver);
        super.onDestroy();
    }

}
