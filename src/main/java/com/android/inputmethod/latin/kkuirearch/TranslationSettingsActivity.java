/*
 * Settings screen for translation. Two switches are saved as "bool_enable_copy" and
 * "bool_enable_notify", and a third row opens TranslationPreferredLanguagesActivity. The copy
 * switch gates the others: applyEnabledState disables the notify switch, makes both dependent rows
 * unclickable and greys their text. The notify switch, and re-enabling copy while notify is on,
 * posts an ongoing notification with id 0 that reopens this screen; turning either off cancels
 * that id. onResume refreshes the preferred-language summary from preferences.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.brinefen.keyboard.R;

import java.util.Locale;

public class TranslationSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private SwitchCompat copySwitch;
    private SwitchCompat notifySwitch;
    private View notifyContainer;
    private View preferredContainer;

    private TextView notifyLabel;
    private TextView preferredTitle;
    private TextView preferredDesc;

    /**
     * The single default preferences instance: onCreate and onResume read it, and onClick writes
     * it.
     */
    private SharedPreferences preferences;
    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.translation_settings);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The copy row never loses its click listener, so copying can always be toggled back on
        // even while the other rows are disabled.
        findViewById(R.id.rl_enable_copy).setOnClickListener(this);
        (notifyContainer = findViewById(R.id.rl_notify)).setOnClickListener(this);
        (preferredContainer = findViewById(R.id.ll_preferred)).setOnClickListener(this);

        notifyLabel = (TextView) findViewById(R.id.tv_notify);
        preferredTitle = (TextView) findViewById(R.id.tv_preferred_title);
        preferredDesc = (TextView) findViewById(R.id.tv_preferred_desc);

        copySwitch = (SwitchCompat) findViewById(R.id.switch_enable_copy);
        notifySwitch = (SwitchCompat) findViewById(R.id.switch_enable_notify);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Both default to false, so on a fresh install both switches are off and the dependent
        // rows start disabled.
        boolean copyEnabled = preferences.getBoolean("bool_enable_copy", false);
        boolean notifyEnabled = preferences.getBoolean("bool_enable_notify", false);

        copySwitch.setChecked(copyEnabled);
        notifySwitch.setChecked(notifyEnabled);

        // This has to run after the views are looked up. Only the copy state decides enablement;
        // the notify switch keeps its saved checked state even while disabled.
        applyEnabledState(copyEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume so the summary is current on returning from the preferred-languages
        // screen; for example it may read "English, French".
        String targetDef = Utils.getTranslationName(this);
        String targetLang = preferences.getString("language_translate_most_often_for_floating_window", targetDef);

        // Falls back to the device locale's language name in its own display language, e.g.
        // "English" under en_US.
        String preferredDef = Locale.getDefault().getDisplayLanguage();
        String preferredLang = preferences.getString("language_primary_for_floating_window", preferredDef);

        preferredDesc.setText(targetLang + ", " + preferredLang);
    }

    private void applyEnabledState(boolean enabled) {
        notifySwitch.setEnabled(enabled);
        // setClickable(false) is called after setOnClickListener made these rows clickable, so
        // clicks on them are ignored until copy is enabled again.
        notifyContainer.setClickable(enabled);
        preferredContainer.setClickable(enabled);

        if (!enabled) {
            notifyLabel.setTextColor(getResources().getColor(R.color.gray_xlight));
            preferredTitle.setTextColor(getResources().getColor(R.color.gray_xlight));
            preferredDesc.setTextColor(getResources().getColor(R.color.gray_xlight));
        } else {
            notifyLabel.setTextColor(getResources().getColor(R.color.xlight_dark_color));
            preferredTitle.setTextColor(getResources().getColor(R.color.xlight_dark_color));
            preferredDesc.setTextColor(getResources().getColor(R.color.gray_light));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_enable_copy:
                // The row toggles the switch in code and then reads it back, so the saved value,
                // enablement and notification all follow the new state.
                copySwitch.setChecked(!copySwitch.isChecked());
                preferences.edit().putBoolean("bool_enable_copy", copySwitch.isChecked()).apply();
                applyEnabledState(copySwitch.isChecked());
                // Turning copy off cancels the notification but leaves the notify preference
                // alone. If notify is still checked, turning copy back on posts the notification
                // again.
                if (!copySwitch.isChecked()) {
                    cancelNotification();
                } else if (notifySwitch.isChecked()) {
                    showNotification();
                }
                break;
            case R.id.rl_notify:
                notifySwitch.setChecked(!notifySwitch.isChecked());
                preferences.edit().putBoolean("bool_enable_notify", notifySwitch.isChecked()).apply();
                // Copy is not checked here; this branch is only reached while the row is
                // clickable, which applyEnabledState ties to copy being on.
                if (notifySwitch.isChecked()) {
                    showNotification();
                } else {
                    cancelNotification();
                }
                break;
            case R.id.ll_preferred:
                startActivity(new Intent(this, TranslationPreferredLanguagesActivity.class));
                break;
        }
    }

    private void showNotification() {

        Intent resultIntent = new Intent(this, TranslationSettingsActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the manifest parent chain of this activity, so opening it from the notification
        // gives a back stack rather than a lone screen.
        stackBuilder.addParentStack(TranslationSettingsActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls reuse and update one
        // PendingIntent instead of piling up new ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // NotificationCompat.Builder setters return the same builder, so builder, configured and
        // withIcon are one object and build() includes every setting.
        NotificationCompat.Builder configured = builder;
        // content intent
        configured.setContentIntent(resultPendingIntent);
        NotificationCompat.Builder withIcon = configured.setSmallIcon(R.mipmap.ic_keyboard_notify_small_icon);
        // large icon
        withIcon.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_keyboard));
        withIcon.setContentTitle(getResources().getString(R.string.translation_notify_copy_on_title))
                .setContentText(getResources().getString(R.string.translation_notify_copy_on_desc))
                .setAutoCancel(false)
                .setOngoing(true);
        Notification notification = builder.build();
        // Assigning the field replaces, rather than adds to, the flags that build() produced from
        // the builder's settings.
        notification.flags = 2;
        // Id 0 matches cancelNotification, and posting again replaces the existing notification
        // instead of adding another.
        notificationManager.notify(0, notification);
    }

    private void cancelNotification() {
        notificationManager.cancel(0);
    }
}
