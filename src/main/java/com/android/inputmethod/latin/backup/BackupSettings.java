/*
 * Static entry point for backup choices: hasAnyBackupSelected hands the question straight to
 * BackupFragment.
 */
package com.android.inputmethod.latin.backup;

import android.content.Context;

/** The backup choices that BackupFragment stores. */
public final class BackupSettings {
    private BackupSettings() {
    }

    public static boolean hasAnyBackupSelected(Context context) {
        return BackupFragment.hasAnyBackupSelected(context);
    }
}
