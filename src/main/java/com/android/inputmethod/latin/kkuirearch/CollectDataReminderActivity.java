/*
 * Shows a data-collection notice whose "got it" button logs an event and closes the screen. The
 * follow-up prompt is tied to onStop. If the intent's "from" extra names one of the two keyboard
 * setup dialog activities, a floating guide image asking the user to enable the keyboard is added
 * over other windows, where overlays are allowed. In every other case a long toast asks the user
 * to enable the keyboard instead.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.utils.FloatingGuide;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogNewActivity;

public class CollectDataReminderActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView gotItView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, which is why
        // this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_collect_data_reminder);

        gotItView = (TextView) findViewById(R.id.got_it);
        gotItView.setOnClickListener(this);
    }

    /**
     * This runs on every stop, not only after the button calls finish, so leaving the screen in
     * any way shows the prompt.
     */
    @Override
    public void onStop() {
        super.onStop();

        String fromActivity = getIntent().getStringExtra("from");
        if (KeyboardSetupDialogActivity.class.getSimpleName().equals(fromActivity)
                || KeyboardSetupDialogNewActivity.class.getSimpleName().equals(fromActivity)) {
            // Below Android M no runtime overlay check is needed. From M on,
            // Settings.canDrawOverlays decides, and the toast replaces the guide when it returns
            // false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                FloatingGuide guide = FloatingGuide.getInstance(this);
                guide.guideImage.setImageResource(R.drawable.keyboard_enable_prompt);
                guide.addGuideToWindow();
            } else if (Settings.canDrawOverlays(this)) {
                FloatingGuide guide = FloatingGuide.getInstance(this);
                guide.guideImage.setImageResource(R.drawable.keyboard_enable_prompt);
                guide.addGuideToWindow();
            } else {
                Toast.makeText(this, R.string.msg_enable_emoji_keyboard, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.msg_enable_emoji_keyboard, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The event name is built from the button's text, so a label "Got it" logs "privacy_got
        // it".
        EventTracker.logEvent(this, "privacy_" + gotItView.getText().toString().toLowerCase());
        finish();
    }
}
