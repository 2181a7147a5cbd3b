/*
 * Guides the user through two setup steps: enabling the keyboard in the system input-method
 * settings, then picking it as the current input method. onResume reads both states through
 * SetupActivity, then enables, recolors and shakes only the button for the pending step. onPause
 * posts a reminder notification unless a first-step click set notificationSuppressed. Two content
 * observers on secure settings are registered in onCreate and unregistered in onDestroy: the
 * enabled-list observer brings this screen back and opens the picker while awaitingSettingsReturn
 * is set, and the default-IME observer only logs. Once the keyboard is selected, window focus
 * clears notifications and usually finishes the activity.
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

import com.android.inputmethod.latin.kkuirearch.CollectDataReminderActivity;
import com.android.inputmethod.latin.kkuirearch.utils.FloatingGuide;
import com.android.inputmethod.latin.setup.SetupActivity;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class KeyboardSetupDialogNewActivity extends Activity {
  private static final String TAG = "KeyboardSetupDialogNewActivity";

  private InputMethodManager inputMethodManager;

  private Button firstStepButton;
  private Button secondStepButton;
  private ImageView closeButton;

  /**
   * Set when the user leaves for the input-method settings from step one. The enabled-list
   * observer acts only while it is true and clears it after one relaunch, so later edits to the
   * list don't reopen this screen.
   */
  private boolean awaitingSettingsReturn;
  /**
   * True from a first-step click until the next onResume, so the onPause caused by opening system
   * settings posts no reminder.
   */
  private boolean notificationSuppressed = false;
  /**
   * Vibration pattern for the reminder: no delay, then 500 ms of vibration.
   */
  private final long[] notificationVibrationPattern = new long[] { 0, 500 };

  private ContentResolver inputMethodsResolver;
  private ContentObserver inputMethodsObserver;
  private ContentResolver defaultImeResolver;
  private ContentObserver defaultImeObserver;

  private AnimatorSet firstStepAnimator;
  private AnimatorSet secondStepAnimator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A touch outside the window does not finish the activity; only the close button or the
    // completed-setup check in onWindowFocusChanged does.
    setFinishOnTouchOutside(false);
    setContentView(R.layout.setup_keyboard_instructions_new);

    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    firstStepButton = (Button) findViewById(R.id.step1);
    firstStepButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Set before startActivity, because leaving the screen runs onPause, and onPause checks
        // this flag before posting a notification.
        notificationSuppressed = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        EventTracker.logEvent(getApplication(), "ENABLE_KEYBOARD");
        // Arms the enabled-list observer, so enabling the keyboard in settings brings the user
        // back here with the picker open.
        awaitingSettingsReturn = true;
        Intent intent2 = new Intent(KeyboardSetupDialogNewActivity.this, CollectDataReminderActivity.class);
        intent2.putExtra("from", "KeyboardSetupDialogActivity");
        startActivity(intent2);
      }
    });
    firstStepAnimator = createShakeAnimator(firstStepButton);

    secondStepButton = (Button) findViewById(R.id.step2);
    secondStepButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        inputMethodManager.showInputMethodPicker();
        // Below API 23 the FloatingGuide is shown after the picker opens; on later versions a long
        // toast tells the user what to pick instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          FloatingGuide.getInstance(KeyboardSetupDialogNewActivity.this).showGuide();
        } else {
          Toast.makeText(KeyboardSetupDialogNewActivity.this,
              R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG)
              .show();
        }
        EventTracker.logEvent(getApplication(), "SELECT_KEYBOARD");
      }
    });
    secondStepAnimator = createShakeAnimator(secondStepButton);

    closeButton = (ImageView) findViewById(R.id.close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    // Wraps the agreement string in a single link and underlines the whole text.
    // LinkMovementMethod below is what makes the link respond to taps.
    Spanned html = Html.fromHtml("<a href=\"http://www.app-vendor.example/PrivacyPolicy.html\">"
        + getString(R.string.setup_guide_page_agreement_text2) + "</a>");
    SpannableString str = new SpannableString(html);
    str.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    final TextView agreementTextView = (TextView) findViewById(R.id.tv_section2);
    agreementTextView.setText(str);
    agreementTextView.setLinkTextColor(getResources().getColor(R.color.accent_color));
    agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

    inputMethodsResolver = getContentResolver();
    Uri inputMethodsSettingsUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);
    // Brings this screen back and opens the picker once the keyboard gets enabled in system settings.
    inputMethodsObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Both checks are needed: the enabled list also changes when other keyboards are toggled,
        // and the flag limits the reaction to a settings visit started from step one.
        if (SetupActivity.isKeyboardEnabled(getApplication(), inputMethodManager) && awaitingSettingsReturn) {
          EventTracker.logEvent(getApplication(), "KEYBOARD_ENABLED");
          Intent intent = new Intent(getApplication(),
              KeyboardSetupDialogNewActivity.class);
          // CLEAR_TOP brings the existing instance of this activity forward and finishes the
          // activities above it in its task, so a second copy is not stacked.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          inputMethodManager.showInputMethodPicker();
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FloatingGuide.getInstance(KeyboardSetupDialogNewActivity.this).showGuide();
          } else {
            Toast.makeText(KeyboardSetupDialogNewActivity.this,
                R.string.msg_switch_to_emoji_keyboard, Toast.LENGTH_LONG)
                .show();
          }
          EventTracker.logEvent(getApplication(), "SELECT_KEYBOARD");
          awaitingSettingsReturn = false;
        }
      }

      // Also receive changes that this process makes itself, not only changes from other apps.
      @Override
      public boolean deliverSelfNotifications() {
        return true;
      }
    };
    inputMethodsResolver.registerContentObserver(inputMethodsSettingsUri, false,
        inputMethodsObserver);

    Uri defaultIMESettingsUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
    defaultImeObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Only logs here; button states are refreshed in onResume when the user returns.
        if (SetupActivity.isKeyboardSelected(KeyboardSetupDialogNewActivity.this, inputMethodManager)) {
          EventTracker.logEvent(getApplication(), "KEYBOARD_SELECTED");
        }
      }
    };
    defaultImeResolver = getContentResolver();
    defaultImeResolver.registerContentObserver(defaultIMESettingsUri, false, defaultImeObserver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reset on every return, so a later pause can post the reminder again.
    notificationSuppressed = false;
    // Three states come from the two checks: not enabled, enabled but not selected, or fully set
    // up. The shake runs only on the button of the pending step, and the other animator is
    // cancelled first.
    if (!SetupActivity.isKeyboardEnabled(this, inputMethodManager)) {
      secondStepAnimator.cancel();
      firstStepButton.setEnabled(true);
      firstStepButton.setTextColor(getResources().getColor(R.color.white));
      secondStepButton.setEnabled(false);
      secondStepButton.setTextColor(getResources().getColor(R.color.accent_color));
      firstStepAnimator.start();
    } else if (!SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
      firstStepAnimator.cancel();
      firstStepButton.setEnabled(false);
      firstStepButton.setTextColor(getResources().getColor(R.color.accent_color));
      secondStepButton.setEnabled(true);
      secondStepButton.setTextColor(getResources().getColor(R.color.white));
      secondStepAnimator.start();
    } else {
      // Setup is complete: both buttons are disabled and every notification of this app, the
      // reminder included, is cleared.
      secondStepAnimator.cancel();
      firstStepAnimator.cancel();
      firstStepButton.setEnabled(false);
      firstStepButton.setTextColor(getResources().getColor(R.color.accent_color));
      secondStepButton.setEnabled(false);
      secondStepButton.setTextColor(getResources().getColor(R.color.accent_color));
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The reminder is posted only when a step is still pending and the pause was not caused by a
    // step-one click.
    if (!notificationSuppressed) {
      if (!SetupActivity.isKeyboardEnabled(this, inputMethodManager)
          || !SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(getResources().getString(R.string.notification_content_title))
            .setContentText(getResources().getString(R.string.notification_content_text))
            .setSmallIcon(R.mipmap.ic_launcher_keyboard)
            .setVibrate(notificationVibrationPattern);

        // Tapping the notification opens this activity on top of its declared parent stack, so
        // Back leads into the app rather than out of it.
        Intent intent = new Intent(this, KeyboardSetupDialogNewActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create((Context) this);
        stackBuilder.addParentStack(this);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated posts update one PendingIntent
        // rather than create new ones.
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          String channelId = getResources().getString(R.string.new_version_notif_channel_id);
          notificationManager.createNotificationChannel(new NotificationChannel(channelId,
              getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
          notificationBuilder.setChannelId(channelId);
        }
        // The fixed id 1 makes each post replace the previous reminder instead of adding another.
        notificationManager.notify(1, notificationBuilder.build());
      }
    }

    // Cancelling marks each shake loop as cancelled, so its end listener doesn't restart it.
    // onResume starts the right one again.
    firstStepAnimator.cancel();
    secondStepAnimator.cancel();
  }

  @Override
  public void onWindowFocusChanged (boolean hasFocus){
    super.onWindowFocusChanged(hasFocus);
    // When the keyboard is selected, gaining focus clears notifications. The screen finishes
    // unless the launching intent carries a startPreviewComponent extra other than "Preview". For
    // example, no extras give null, and the activity finishes.
    if (SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
      if(hasFocus) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
      }
      Bundle bundle = getIntent().getExtras();
      String startPreviewComponent = null;
      if(bundle!=null) {
        startPreviewComponent = bundle.getString("startPreviewComponent");
      }
      if(startPreviewComponent == null || startPreviewComponent.equals("Preview")) {
        finish();
      }
    }
  }

  /**
   * Rotates the view through 0, 10, -10, 6, -6, 3, -3 and 0 degrees over 1500 ms after a 500 ms
   * delay. Because the listener restarts the set on each normal end, the shake repeats about every
   * 2 s until cancel() is called.
   */
  private AnimatorSet createShakeAnimator(View v) {
    final AnimatorSet as = new AnimatorSet();
    ObjectAnimator rotOi = ObjectAnimator.ofFloat(v, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);
    as.playTogether(rotOi);
    // Restarts on end so the shake keeps repeating until cancelled.
    as.addListener(new AnimatorListenerAdapter() {
      // Flag for one run: cleared on start and set on cancel. onAnimationEnd also fires after a
      // cancel, so without this flag cancel() would restart the loop at once.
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
          as.start();
        }
      }
    });
    as.setDuration(1500);
    as.setStartDelay(500);
    return as;
  }

  @Override
  protected void onDestroy() {
    // Both observers must be unregistered here; otherwise they stay registered with the resolver
    // and keep firing after the activity is destroyed.
    inputMethodsResolver.unregisterContentObserver(inputMethodsObserver);
    defaultImeResolver.unregisterContentObserver(defaultImeObserver);

    super.onDestroy();
  }
}
