/*
 * Shows the result of a backup or restore started by BRProgressActivity, chosen by the
 * "ProgressType" extra (0 backup, 1 restore), and shows the cloud path of the "file" extra. The
 * toolbar's back arrow and the complete button both only finish the activity.
 */
package com.android.inputmethod.latin.backup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinefen.keyboard.R;

public class BackupReportActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_report_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent starterIntent = getIntent();
        // A missing extra reads as 0, so the backup report is the default.
        int progressType = starterIntent.getIntExtra("ProgressType", 0);
        String fileName = starterIntent.getStringExtra("file");
        if(progressType == 0){
            toolbar.setTitle(R.string.bk_report_backup_title);
            // One finish view is shown and the other is made INVISIBLE, which hides it while
            // keeping its space in the layout.
            findViewById(R.id.bk_finish).setVisibility(View.VISIBLE);
            findViewById(R.id.restore_finish).setVisibility(View.INVISIBLE);
            // The path line is filled only when a file name came with the intent. It shows the
            // cloud path that BackupRestoreManager builds from the name without its extension, not
            // the local file path.
            if (!TextUtils.isEmpty(fileName)){
                TextView backupFilePathTextView = (TextView) findViewById(R.id.bk_report_backup_file_path);
                BackupRestoreManager driveManager = BackupRestoreManager.getInstance(this);
                BackupRestoreManager.getInstance(this);
                String cloudPath = driveManager.getCloudFilePath(BackupRestoreManager.getFileNameWithoutExtension(fileName));
                backupFilePathTextView.setText(cloudPath);
            }
        }
        else if(progressType == 1){
            toolbar.setTitle(R.string.bk_report_restore_title);
            findViewById(R.id.restore_finish).setVisibility(View.VISIBLE);
            findViewById(R.id.bk_finish).setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(fileName)){
                TextView restoreFilePathTextView = (TextView) findViewById(R.id.bk_report_restore_file_path);
                BackupRestoreManager driveManager = BackupRestoreManager.getInstance(this);
                BackupRestoreManager.getInstance(this);
                String restoredCloudPath = driveManager.getCloudFilePath(BackupRestoreManager.getFileNameWithoutExtension(fileName));
                restoreFilePathTextView.setText(restoredCloudPath);
            }
        }
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

}
