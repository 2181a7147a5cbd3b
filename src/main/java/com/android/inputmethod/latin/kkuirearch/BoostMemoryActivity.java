/*
 * Dialog-only activity with no layout of its own. onCreate works out memory usage as a percentage,
 * logs a show event and shows a dialog; the positive button runs boost, and any dismissal finishes
 * the activity. boost reads available memory, asks the system to kill the background processes of
 * each package in each running process, skipping this app and the packages ProcessUtils allows,
 * then reads memory again and shows the gain in a toast.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.utils.ProcessUtils;
import com.brinefen.keyboard.R;

import java.util.List;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

/**
 * Shown when memory use passes the user's threshold: offers to stop background apps, then tells
 * how much memory that freed.
 */
public class BoostMemoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long totalMemory = ProcessUtils.getTotalMemory();
        long availableMemory = ProcessUtils.getAvailableMemory(this);
        // Percent of memory in use: total 4000 and available 1000 give (3000 * 100) / 4000 = 75.
        // Multiplying before dividing keeps integer precision, and a total of zero or less yields
        // 0 rather than dividing by zero.
        int usage = totalMemory > 0 ? (int) ((totalMemory - availableMemory) * 100 / totalMemory) : 0;
        EventTracker.logEvent(this, "Boost_Memory_Show");
        new AlertDialog.Builder(this)
                .setTitle(R.string.boost_memory_title)
                .setMessage(getString(R.string.boost_memory_message, usage))
                .setPositiveButton(R.string.boost_memory_boost, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boost();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss covers both buttons as well as back presses, so the
                        // empty activity never stays behind.
                        finish();
                    }
                })
                .show();
    }

    /** Stops the background processes of other apps, keeping the keyboard's own. */
    private void boost() {
        long before = ProcessUtils.getAvailableMemory(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; then nothing is killed and the toast reports
        // what the two readings give.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    // A process can list several packages, so each one is checked on its own.
                    if (!getPackageName().equals(pkg) && !ProcessUtils.isPackageAllowed(pkg)) {
                        ProcessUtils.killBackgroundProcess(this, pkg);
                    }
                }
            }
        }
        // Clamped at zero because memory used elsewhere between the two readings can make the
        // difference negative.
        long freed = Math.max(0, ProcessUtils.getAvailableMemory(this) - before);
        EventTracker.logEvent(this, "Boost_Memory_Done");
        Toast.makeText(this, getString(R.string.boost_memory_freed, freed), Toast.LENGTH_SHORT).show();
    }
}
