package emoji.keyboard.emoticonkeyboard.cool;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity handed to the ad loader. A page the ad opens while the device is locked goes
 * through HelpActivity, which opens it once the user unlocks.
 */
final class AdActivityContext extends Activity {
    private final Activity activity;

    AdActivityContext(Activity activity) {
        this.activity = activity;
        attachBaseContext(activity);
    }

    @Override
    public void startActivity(Intent intent) {
        if (LockScreenChecker.isLocked(activity)) {
            Intent helpIntent = new Intent(activity, HelpActivity.class);
            helpIntent.putExtra("adIntent", intent);
            activity.startActivity(helpIntent);
        } else {
            activity.startActivity(intent);
        }
    }
}
