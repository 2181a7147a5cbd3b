package emoji.keyboard.emoticonkeyboard.cool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the lock page to the front with the "para" extra it was sent, so that CoolNewActivity
 * can wake the screen for a newly loaded ad.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pageIntent = new Intent(context, CoolNewActivity.class);
        pageIntent.putExtra("para", intent.getStringExtra("para"));
        pageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(pageIntent);
    }
}
