/*
 * Crash prompt that offers to send a crash report. Callers open it through start with the bug
 * text, which the activity keeps in a field. Tapping the summary or the report button opens
 * ReportBugActivity with that text for a result, and a result code of 1 from it closes this dialog
 * too. A check box turns the prompt off in the default shared preferences. Showing, closing,
 * reporting and disabling are each logged through EventTracker.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.wrapper.ReportBugActivity;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class CrashDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Crash text from the intent. When it is null or empty, the summary and report taps do
     * nothing.
     */
    private String bugDetail;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as an application or
     * service context, start this screen.
     */
    public static void start(Context context, String bugDetail) {
        Intent intent = new Intent(context, CrashDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bug_detail", bugDetail);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_dialog);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.title_crash_dialog, getString(R.string.ime_name)));

        TextView summary = (TextView) findViewById(R.id.tv_summary);
        summary.setOnClickListener(this);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        Button btnReport = (Button) findViewById(R.id.btn_report);
        btnReport.setOnClickListener(this);

        CheckBox showCashDialog = (CheckBox) findViewById(R.id.chb_show_dialog);
        showCashDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // The stored flag is the inverse of the box: ticking it saves
                // pref_is_show_crash_dialog as false, and unticking saves true. Only the ticking
                // is logged.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CrashDialogActivity.this);
                prefs.edit().putBoolean("pref_is_show_crash_dialog", !checked).apply();

                if (checked) {
                    EventTracker.logEvent(CrashDialogActivity.this, "Crash_Popup_Disable");
                }
            }
        });

        bugDetail = getIntent().getStringExtra("bug_detail");
        EventTracker.logEvent(this, "Crash_Popup_Show");
    }

    @Override
    public void onBackPressed() {
        // Back is logged with the same event name as the cancel button.
        EventTracker.logEvent(this, "Crash_Popup_Close");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_summary:
                // The summary and report taps do the same launch and differ only in the logged
                // event name.
                if (!TextUtils.isEmpty(bugDetail)) {
                    EventTracker.logEvent(this, "Crash_Popup_Summary_Click");
                    Intent intent3 = new Intent(this, ReportBugActivity.class);
                    intent3.putExtra("bug_detail", bugDetail);
                    // Request code 0 is the one matched in onActivityResult.
                    startActivityForResult(intent3, 0);
                }

                break;
            case R.id.btn_cancel:
                EventTracker.logEvent(this, "Crash_Popup_Close");
                finish();
                break;
            case R.id.btn_report:
                if (!TextUtils.isEmpty(bugDetail)) {
                    EventTracker.logEvent(this, "Crash_Popup_Report_Click");
                    Intent intent3 = new Intent(this, ReportBugActivity.class);
                    intent3.putExtra("bug_detail", bugDetail);
                    startActivityForResult(intent3, 0);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only result code 1 closes this dialog. Any other result, including
                // RESULT_CANCELED (0), leaves it open for another try.
                if (resultCode == 1) {
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
