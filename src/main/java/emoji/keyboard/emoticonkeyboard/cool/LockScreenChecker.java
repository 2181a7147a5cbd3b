/*
 * Tells whether the device's keyguard is locked, through the activity's KeyguardManager; a null
 * activity or a missing service counts as unlocked.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

final class LockScreenChecker {

    private LockScreenChecker() {
    }

    /** Whether the keyguard is showing over the activity. */
    static boolean isLocked(Activity activity) {
        if (activity == null) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }
}
