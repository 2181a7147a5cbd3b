/*
 * Settings screen for cloud backup with three kinds of controls. Three row toggles choose which
 * data sets go into a backup: quick responses, clipboard and personal dictionary. A backup button
 * starts BRProgressActivity once sign-in and input-method checks pass. A schedule toggle sets or
 * cancels a repeating auto-backup alarm. All choices live in the default SharedPreferences, which
 * onViewCreated loads before onActivityCreated reads the checkbox keys. Sign-in goes through
 * SignInManager with loginCallback, and a broadcast receiver refreshes the login note on
 * "action_update_status".
 */
package com.android.inputmethod.latin.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.fragments.BaseFragment;
import com.android.inputmethod.latin.kkuirearch.receiver.AlarmReceiver;
import com.android.inputmethod.latin.kkuirearch.views.customspinner.NiceSpinner;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialStyleDialog;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.google.SignInManager;
import com.brinefen.keyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class BackupFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "a";
    private CheckBox quickResponseCheckBox;
    private CheckBox clipboardCheckBox;
    private CheckBox dictionaryCheckBox;
    private TextView loginNoteView;
    private SignInManager driveAccount;

    /**
     * Set in onViewCreated and used by every later callback, so nothing here may run before the
     * view exists.
     */
    SharedPreferences prefs;
    /**
     * Cached copy of "backup_setting_schedule"; the toggle listener rereads the preference on each
     * click rather than relying on this field.
     */
    boolean scheduleEnabled;
    TextView scheduleDetailView;
    ImageView scheduleToggle;
    /**
     * Labels for hours 0 to 23 in order, so a label's index equals its hour; onPositive relies on
     * that to turn the chosen label back into a start hour.
     */
    List<String> timeOptions;
    /**
     * Kept in a field so the button callbacks and onDestroy can dismiss it, since the dialog is
     * built with auto-dismiss disabled.
     */
    MaterialStyleDialog scheduleDialog;
    /**
     * Epoch milliseconds of the first alarm, computed in onPositive and saved under
     * "pref_auto_bk_trigger_mill".
     */
    long scheduleTriggerMillis;//timeSpinner
    /**
     * Repeat period in milliseconds, saved under "pref_auto_bk_interval_mill".
     */
    long scheduleIntervalMillis; //intervalCountSpinner , unitSpinner

    public static BackupFragment newInstance() {
        return new BackupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        driveAccount = SignInManager.getInstance(mActivity);
        view.findViewById(R.id.quick_response).setOnClickListener(this);
        view.findViewById(R.id.clip_board).setOnClickListener(this);
        view.findViewById(R.id.personal_dictionary).setOnClickListener(this);
        view.findViewById(R.id.btn_backup).setOnClickListener(this);

        quickResponseCheckBox = (CheckBox) view.findViewById(R.id.chb_qr);
        clipboardCheckBox = (CheckBox) view.findViewById(R.id.chb_clipboard);
        dictionaryCheckBox = (CheckBox) view.findViewById(R.id.chb_dictionary);
        loginNoteView = (TextView) view.findViewById(R.id.note_login);
        scheduleDetailView = (TextView) view.findViewById(R.id.bk_schedule_detail);
        // Restores the schedule summary written by onPositive; an empty value keeps the layout's
        // default text.
        String txt = prefs.getString("pref_auto_backup_info", "");
        if (!TextUtils.isEmpty(txt)) {
            scheduleDetailView.setText(txt);
        }
        scheduleToggle = (ImageView) view.findViewById(R.id.bk_toggle_schedule);
        // The icon shows the stored schedule state and defaults to off when nothing is saved.
        scheduleEnabled = prefs.getBoolean("backup_setting_schedule", false);//default false
        if (scheduleEnabled) {
            scheduleToggle.setImageDrawable(getResources().getDrawable(R.drawable.auto_backup_on));
        } else {
            scheduleToggle.setImageDrawable(getResources().getDrawable(R.drawable.auto_backup_off));
        }
        scheduleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the saved state: when it is off this opens the setup dialog, and when it
                // is on this cancels the alarm.
                scheduleEnabled = prefs.getBoolean("backup_setting_schedule", false);
                if (!scheduleEnabled) {
                    View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.auto_backup_setting_layout, null);
                    final NiceSpinner timeSpinner = (NiceSpinner) dialogView.findViewById(R.id.spinner_time);
                    final NiceSpinner intervalCountSpinner = (NiceSpinner) dialogView.findViewById(R.id.spinner_interval_count);
                    final NiceSpinner unitSpinner = (NiceSpinner) dialogView.findViewById(R.id.spinner_hours_or_day);
                    timeOptions = new ArrayList<>();

                    // Builds 24 labels, zero-padded below 10; for example, i=9 gives "09:00 am"
                    // and i=15 gives "15:00 pm".
                    for (int i = 0; i < 24; i++) {
                        if (i < 10) {
                            timeOptions.add("0" + i + ":00 am");
                        } else if (i < 12) {
                            timeOptions.add(i + ":00 am");
                        } else {
                            timeOptions.add(i + ":00 pm");
                        }
                    }

                    timeSpinner.setItems(timeOptions);

                    // Day counts run 1 to 30 and hour counts 1 to 24; the day list is shown first,
                    // matching unit position 0.
                    final List<String> intervalCountOfDay = new ArrayList<>();
                    final List<String> intervalCountOfHour = new ArrayList<>();
                    for (int i = 1; i < 31; i++) {
                        intervalCountOfDay.add(String.valueOf(i));
                    }

                    for (int i = 1; i < 25; i++) {
                        intervalCountOfHour.add(String.valueOf(i));
                    }

                    intervalCountSpinner.setItems(intervalCountOfDay);

                    unitSpinner.setItems(Arrays.asList(getResources().getStringArray(R.array.auto_bk_unit)));
                    unitSpinner.onItemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 of auto_bk_unit selects the day counts, and any other
                            // position selects the hour counts.
                            if (position == 0) {
                                intervalCountSpinner.setItems(intervalCountOfDay);

                            } else {
                                intervalCountSpinner.setItems(intervalCountOfHour);

                            }
                        }
                    };
                    // Because of disableAutoDismiss, the buttons close the dialog only through the
                    // explicit dismiss calls in onPositive and onNegative.
                    scheduleDialog = new MaterialStyleDialog.Builder(getContext())
                            .title(getString(R.string.auto_backup_settings))
                            .customView(dialogView)
                            .positiveText(R.string.product_actionbtn_ok)
                            .negativeText(R.string.cancel)
                            .disableAutoDismiss()
                            .negativeColorRes(R.color.dialog_cancel)
                            .callback(new MaterialStyleDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialStyleDialog dialog) {
                                    String time = timeSpinner.getSelectedContent();
                                    String count = intervalCountSpinner.getSelectedContent();
                                    // The count lists hold only digit strings, so this yields the
                                    // chosen number of days or hours.
                                    int i_count = Integer.parseInt(count);
                                    String unit = unitSpinner.getSelectedContent();

                                    // Summary text shown on screen and persisted: the chosen start
                                    // label followed by auto_backup_status_content filled with the
                                    // count and unit.
                                    String txt = time + " " + getString(R.string.auto_backup_status_content, count + " " + unit);
                                    //save to pref
                                    scheduleDetailView.setText(txt);
                                    prefs.edit().putString("pref_auto_backup_info", txt).apply();
                                    prefs.edit().putBoolean("backup_setting_schedule", true).apply();
                                    scheduleToggle.setImageDrawable(getResources().getDrawable(R.drawable.auto_backup_on));

                                    // Current wall-clock time; the loop below matches the chosen
                                    // label to its hour i and derives the first trigger from it.
                                    Date date = new Date();
                                    for (int i = 0; i < 24; i++) {
                                        if (!TextUtils.isEmpty(time) && timeOptions.get(i).equals(time)) {
                                            if (!TextUtils.isEmpty(unit)) {
                                                prefs.edit().putInt("pref_auto_backup_start_time", i).apply();
                                                prefs.edit().putString("pref_auto_backup_unit", unit).apply();
                                                prefs.edit().putInt("pref_auto_backup_count", i_count).apply();

                                                // The start hour is still ahead today, so the first
                                                // trigger is today at i:00:00.000; for example, now
                                                // 08:40 with start 09 gives today at 09:00.
                                                if (date.getHours() < i) {
                                                    //set time HH:00:00 today
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate(), i, 0, 0);
                                                    calendar.set(Calendar.MILLISECOND, 0);
                                                    Date targetTime = calendar.getTime();
                                                    scheduleTriggerMillis = targetTime.getTime();//first trigger
                                                } else {
                                                    // The start hour is now or past: with an hour unit,
                                                    // take the next interval step after the start hour;
                                                    // with a day unit, fire tomorrow at the start hour.
                                                    if (unit.equals(getString(R.string.hours))) {
                                                        //cal by hours
                                                        //hour + count >= 24
                                                        Calendar calendar = Calendar.getInstance();
                                                        // When one interval from the current hour reaches
                                                        // midnight, the schedule restarts tomorrow at the
                                                        // start hour; for example, now 22 with every 3 hours
                                                        // gives tomorrow at i:00.
                                                        if (date.getHours() + i_count >= 24) {
                                                            calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate(), i, 0, 0);
                                                            calendar.set(Calendar.MILLISECOND, 0);
                                                            Date targetTime = calendar.getTime();
                                                            scheduleTriggerMillis = targetTime.getTime() + 86400000;//add 24 hours
                                                        } else {
                                                            //cal hours offset
                                                            int oft = date.getHours() - i;
                                                            // Whole intervals elapsed since the start hour, plus
                                                            // one, give the next slot; for example, start 9, now
                                                            // 15, every 4 hours gives oft 6, delta 1, newHour 9
                                                            // + 2*4 = 17.
                                                            int delta = oft / i_count;
                                                            int newHour = i + (delta + 1) * i_count;

                                                            calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate(), newHour, 0, 0);
                                                            calendar.set(Calendar.MILLISECOND, 0);

                                                            Date targetTime = calendar.getTime();
                                                            scheduleTriggerMillis = targetTime.getTime();
                                                        }
                                                    } else {
                                                        //as backup next day same time
                                                        Calendar calendar = Calendar.getInstance();
                                                        // Day unit: 86,400,000 ms (24 hours) is added to
                                                        // today's i:00 to get tomorrow's.
                                                        calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate(), i, 0, 0);
                                                        calendar.set(Calendar.MILLISECOND, 0);
                                                        Date targetTime = calendar.getTime();
                                                        scheduleTriggerMillis = targetTime.getTime() + 86400000;//add 24 hours
                                                    }
                                                }
                                            }
                                            // Stops at the first matching label; if time is empty
                                            // or matches nothing, scheduleTriggerMillis keeps its
                                            // previous value.
                                            break;
                                        }
                                    }
                                    //get interval
                                    if (!TextUtils.isEmpty(unit)) {
                                        // The interval comes from count and unit: 3 days gives
                                        // 3*24*60*60*1000 = 259,200,000 ms, and 4 hours gives
                                        // 14,400,000 ms. An empty unit leaves the previous value.
                                        if (unit.equals(getString(R.string.hours))) {
                                            scheduleIntervalMillis = i_count * 60 * 60 * 1000L;
                                        } else {
                                            scheduleIntervalMillis = i_count * 24 * 60 * 60 * 1000L;
                                        }
                                    }
                                    // Both values are persisted before the alarm is armed with
                                    // AlarmReceiver's auto-backup intent and the two computed
                                    // times; the dialog then closes.
                                    Intent intent = AlarmReceiver.createAutoBackupIntent(getContext());
                                    prefs.edit().putLong("pref_auto_bk_trigger_mill", scheduleTriggerMillis).apply();
                                    prefs.edit().putLong("pref_auto_bk_interval_mill", scheduleIntervalMillis).apply();
                                    EventTracker.setRepeatingAlarm(getContext(), scheduleTriggerMillis, scheduleIntervalMillis, intent);
                                    scheduleDialog.dismiss();
                                    EventTracker.logEvent(mActivity, "BR_AutoBackup_Enable_Success");
                                }

                                @Override
                                public void onNegative(MaterialStyleDialog dialog) {
                                    // Cancel only closes the dialog; the stored flag stays false,
                                    // so the next toggle click opens the dialog again.
                                    scheduleDialog.dismiss();
                                    EventTracker.logEvent(mActivity, "BR_AutoBackup_Enable_Cancel");
                                }
                            }).build();
                    scheduleDialog.show();

                    EventTracker.logEvent(mActivity, "BR_AutoBackup_ClickEnable");
                } else {
                    //cancel alarm
                    Intent intent = AlarmReceiver.createAutoBackupIntent(getContext());
                    // Off path: cancels the alarm built from the same AlarmReceiver intent,
                    // restores the default summary, clears the stored text and flag, and shows the
                    // off icon.
                    EventTracker.cancelAlarm(getContext(), intent);
                    scheduleDetailView.setText(R.string.bk_schedule_detail);
                    Toast.makeText(getContext(), "Auto backup is off", Toast.LENGTH_SHORT).show();
                    prefs.edit().putString("pref_auto_backup_info", "").apply();
                    prefs.edit().putBoolean("backup_setting_schedule", false).apply();
                    scheduleToggle.setImageDrawable(getResources().getDrawable(R.drawable.auto_backup_off));
                    //tracker click
                    EventTracker.logEvent(mActivity, "BR_AutoBackup_Disable");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each data-set toggle defaults to true, matching hasAnyBackupSelected, so with nothing
        // saved all three start checked.
        boolean quick_select_char_bk = prefs.getBoolean("need_backup_quick_response", true);//default true
        quickResponseCheckBox.setChecked(quick_select_char_bk);
        boolean clipboard_bk = prefs.getBoolean("need_backup_clipboard", true);//default true
        clipboardCheckBox.setChecked(clipboard_bk);
        boolean dictionary_bk = prefs.getBoolean("need_backup_user_dictionary", true);//default true
        dictionaryCheckBox.setChecked(dictionary_bk);

        // Registered here and unregistered in onDestroy; the receiver refreshes the login note.
        IntentFilter filter = new IntentFilter("action_update_status");
        mActivity.registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the note each time the screen resumes, so it matches restoreAccount then.
        updateLoginNote();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With request code 1 and result -1 (Activity.RESULT_OK), sign-in is retried with the
            // same callback; other results do nothing.
            case 1:
                getActivity();
                if (resultCode == -1) {
                    if (driveAccount != null) {
                        driveAccount.signInFromFragment(BackupFragment.this, loginCallback);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a sign-in, this sets "pref_user_has_allow_to_cloud", toasts and logs only while that
     * flag is still false and restoreAccount succeeds. Once the flag is set, later sign-ins do
     * nothing here.
     */
    private SignInManager.SignInListener loginCallback = new SignInManager.SignInListener() {
        @Override
        public void onSignedIn() {
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_user_has_allow_to_cloud", false)) {
                if (driveAccount != null && driveAccount.restoreAccount()) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_user_has_allow_to_cloud", true).apply();
                    Toast.makeText(getContext(), "connected successfully!", Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent(getContext(), "backup_google_login_success");
                }
            }
        }

        @Override
        public void onSignInFailed() {
            // getContext() returns null once the fragment is detached, so the toast is skipped
            // then.
            if (getContext() != null) {
                Toast.makeText(getContext(), "Login failed!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "action_update_status" is handled, matching the filter registered in
            // onActivityCreated.
            if ("action_update_status".equals(intent.getAction())) {
                // reload sync status
                updateLoginNote();
            }
        }
    };

    /**
     * Shows the login note exactly when restoreAccount returns false; it needs driveAccount, which
     * onViewCreated sets.
     */
    private void updateLoginNote() {
        if (!driveAccount.restoreAccount()) {
            loginNoteView.setVisibility(View.VISIBLE);
        } else {
            loginNoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in order and stop at the first that fails: signed in, input method
            // enabled, input method current, at least one data set chosen. Only when all pass does
            // BRProgressActivity start with ProgressType 0.
            case R.id.btn_backup:
                //if any of checkbox selected --> launch progress activity, else Show toast select at least 1
                if (!driveAccount.restoreAccount()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.note_login_to_backup), Toast.LENGTH_SHORT).show();
                    // When not signed in, the tap starts sign-in instead of a backup, and the user
                    // has to tap again afterwards.
                    driveAccount.signInFromFragment(BackupFragment.this, loginCallback);
                    EventTracker.logEvent(mActivity, "BR_Backup_Login");
                } else if (!SetupActivity.isImeEnabled(mActivity, mImm)) {
                    showIMESettings(true);
                } else if (!SetupActivity.isImeCurrent(mActivity, mImm)) {
                    showIMEPicker();
                } else if (!quickResponseCheckBox.isChecked() && !clipboardCheckBox.isChecked() && !dictionaryCheckBox.isChecked()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.toast_no_one_selected), Toast.LENGTH_SHORT).show();
                } else {
                    EventTracker.logEvent(mActivity, "BR_Backup_Button");
                    // One extra event is logged per selected data set, besides the button event.
                    if (quickResponseCheckBox.isChecked()) {
                        EventTracker.logEvent(mActivity, "BR_Backup_QuickResponse");
                    }
                    if (clipboardCheckBox.isChecked()) {
                        EventTracker.logEvent(mActivity, "BR_Backup_Clipboard");
                    }
                    if (dictionaryCheckBox.isChecked()) {
                        EventTracker.logEvent(mActivity, "BR_Backup_PersonalDictionary");
                    }
                    Intent it = new Intent(mActivity, BRProgressActivity.class);
                    it.putExtra("ProgressType", 0);//backup
                    startActivity(it);
                }
                break;
            // Tapping the row flips its checkbox and saves the new state under the key read in
            // onActivityCreated and hasAnyBackupSelected; the other two rows do the same with
            // their own keys.
            case R.id.quick_response:
                quickResponseCheckBox.setChecked(!quickResponseCheckBox.isChecked());
                prefs.edit().putBoolean("need_backup_quick_response", quickResponseCheckBox.isChecked()).apply();
                break;
            case R.id.clip_board:
                clipboardCheckBox.setChecked(!clipboardCheckBox.isChecked());
                prefs.edit().putBoolean("need_backup_clipboard", clipboardCheckBox.isChecked()).apply();
                break;
            case R.id.personal_dictionary:
                dictionaryCheckBox.setChecked(!dictionaryCheckBox.isChecked());
                prefs.edit().putBoolean("need_backup_user_dictionary", dictionaryCheckBox.isChecked()).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the same three keys with default true, so it returns false only when all three have
     * been saved as false.
     */
    public static boolean hasAnyBackupSelected(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean checkQR = prefs.getBoolean("need_backup_quick_response", true);
        final boolean checkClipboard = prefs.getBoolean("need_backup_clipboard", true);
        final boolean checkDictionary = prefs.getBoolean("need_backup_user_dictionary", true);
        return checkQR || checkClipboard || checkDictionary;
    }

    @Override
    public void onDestroy() {
        // The dialog exists only after the schedule toggle was clicked while off, so it may be
        // null here.
        if (scheduleDialog != null && scheduleDialog.isShowing()) {
            scheduleDialog.dismiss();
            scheduleDialog = null;
        }
        if (driveAccount != null) {
            // Detaches the listener field of the SignInManager instance before the fragment is
            // destroyed.
            driveAccount.listener = null;
        }
        if (syncReceiver != null) {
            // Pairs with the registration in onActivityCreated.
            mActivity.unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }
}
