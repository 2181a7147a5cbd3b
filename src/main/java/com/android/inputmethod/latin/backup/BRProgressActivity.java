/*
 * Shows progress while a backup or restore runs, chosen by the "ProgressType" extra (0 backup, 1
 * restore). onCreate registers the activity as the BackupRestoreManager singleton's listener.
 * onResume starts the operation and animates three trailing dots on the status text, and onPause
 * stops that animation and strips its spans. When the manager reports a finished backup or a
 * restored file, the activity opens BackupReportActivity with the same type and the file name,
 * then finishes itself. Back and toolbar navigation open a confirmation dialog instead of closing
 * directly.
 */
package com.android.inputmethod.latin.backup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.views.jumpbean.JumpingBeansHolder;
import com.android.inputmethod.latin.kkuirearch.views.jumpbean.JumpingBeansSpan;
import com.common.google.drive.entity.GoogleDriveFile;
import com.brinefen.keyboard.R;

import java.util.List;

public class BRProgressActivity extends AppCompatActivity implements BackupRestoreManager.BackupListener{
    /**
     * 0 means backup and 1 means restore; any other value leaves the title and status text unset
     * and starts nothing in onResume.
     */
    int progressType;
    private TextView reportView;
    private JumpingBeansHolder jumpingBeans;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brprogress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Intent starterIntent = getIntent();
        // A missing extra reads as 0, so the screen defaults to backup.
        progressType = starterIntent.getIntExtra("ProgressType", 0);
        if(progressType == 0){
            toolbar.setTitle(R.string.backup);
        }
        else if(progressType == 1){
            toolbar.setTitle(R.string.restore);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(progressType);
            }
        });
        reportView = (TextView) findViewById(R.id.report_content);
        // Registered so the manager's callbacks reach this activity; onDestroy removes it again.
        BackupRestoreManager.getInstance(this).listener = this;
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, not only the first, so the status text is reset and the start
        // call repeats each time the activity returns to the foreground.
        if(progressType == 0){
            reportView.setText(R.string.bk_backing_up);
            BackupRestoreManager.getInstance(this);
            BackupRestoreManager.startBackup(this);
        }
        else if(progressType == 1){
            reportView.setText(R.string.bk_restoring);
            BackupRestoreManager.getInstance(this);
            BackupRestoreManager.startRestore(this);
        }
        // The builder wraps reportView, so the text read back from it is the status string set
        // just above.
        JumpingBeansHolder.Builder beansBuilder = new JumpingBeansHolder.Builder(reportView);
        TextView beansTextView = beansBuilder.textView;
        CharSequence text;
        if (!TextUtils.isEmpty(beansTextView.getText())) {
            text = beansTextView.getText();
        } else {
            text = "";
        }
        // Drop a trailing ellipsis character; it is replaced by three jumping dots.
        if (text.length() > 0 && "\u2026".equals(text.subSequence(text.length() - 1, text.length()))) {
            text = text.subSequence(0, text.length() - 1);
        }
        // Example: a 10-character status that does not end in "..." becomes 13 characters with the
        // dots appended, while text that already ends in "..." is kept as is. Either way the last
        // three characters are the dots, which startPos and endPos rely on.
        if (text.length() < 3 || !"...".equals(text.subSequence(text.length() - 3, text.length()))) {
            text = new SpannableStringBuilder(text).append("...");
        }
        beansBuilder.text = text;
        beansBuilder.wave = true;
        // For the 13-character example the animated range runs from 10 to 13, covering exactly the
        // three dots.
        beansBuilder.startPos = text.length() - 3;
        beansBuilder.endPos = text.length();
        beansBuilder.wave = true;
        SpannableStringBuilder spannable = new SpannableStringBuilder(beansBuilder.text);
        JumpingBeansSpan[] spans;
        // wave was just set to true, so buildWavingSpans makes the spans here; the other branch
        // would attach one span over the whole dot range.
        if (beansBuilder.wave) {
            spans = beansBuilder.buildWavingSpans(spannable);
        } else {
            spans = new JumpingBeansSpan[]{new JumpingBeansSpan(beansBuilder.textView,
                    beansBuilder.loopDuration, 0, 0, beansBuilder.animatedRange)};
            spannable.setSpan(spans[0], beansBuilder.startPos, beansBuilder.endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        beansBuilder.textView.setText(spannable);
        // The holder keeps the spans and the view so onPause can stop and remove them.
        jumpingBeans = new JumpingBeansHolder(spans, beansBuilder.textView, (byte) 0);
    }

    @Override
    public void onPause(){
        super.onPause();
        // jumpingBeans is assigned in onResume, which the lifecycle always runs before onPause.
        JumpingBeansHolder beans = jumpingBeans;
        for (JumpingBeansSpan span : beans.spans) {
            if (span != null) {
                span.stop();
            }
        }
        // The view is reached through a reference and is only changed when get() returns non-null.
        TextView beansTextView = beans.textViewRef.get();
        if (beansTextView != null) {
            CharSequence text = beansTextView.getText();
            if (text instanceof Spanned) {
                // Rebuild the text with every span except the jumping ones.
                Spanned spanned = (Spanned) text;
                // Copying the plain string and re-adding every other span keeps the remaining
                // styling at its original positions and flags.
                SpannableStringBuilder cleaned = new SpannableStringBuilder(spanned.toString());
                Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
                for (Object span : spans) {
                    if (!(span instanceof JumpingBeansSpan)) {
                        cleaned.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span),
                                spanned.getSpanFlags(span));
                    }
                }
                beansTextView.setText(cleaned);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The listener is cleared only when it still points here, so a newer progress screen that
        // registered itself meanwhile stays connected.
        if (BackupRestoreManager.getInstance(this).listener == this) {
            BackupRestoreManager.getInstance(this).listener = null;
        }
    }

    @Override
    public void onBackupFinished(String file){
        // The report screen turns the file name into a cloud path; finishing here means Back from
        // the report does not return to this progress screen.
        Intent intent = new Intent(this, BackupReportActivity.class);
        intent.putExtra("ProgressType", 0);
        intent.putExtra("file", file);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onRestoreFinished(List<GoogleDriveFile> data){

    }

    @Override
    public void onError(String errorMsg){

    }

    @Override
    public void onFileRestored(String file){
        Intent intent = new Intent(this, BackupReportActivity.class);
        intent.putExtra("ProgressType", 1);
        intent.putExtra("file", file);
        startActivity(intent);
        this.finish();
    }
    @Override
    public void onBackPressed() {
        showExitDialog(progressType);
    }
    /**
     * The negative button closes the dialog and finishes the activity, and the positive one only
     * closes the dialog. Neither button calls the manager, so the running operation is not told to
     * stop from here. A message is set only for types 0 and 1.
     */
    public void showExitDialog(final int progressType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_backup_exit_tips_title);
        if(progressType == 0){
            builder.setMessage(R.string.dialog_backup_exit_tips_desc);
        }
        else if(progressType == 1){
            builder.setMessage(R.string.dialog_restore_exit_tips_desc);
        }
        builder.setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.dialog_backup_exit_tips_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dialog_backup_exit_tips_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
