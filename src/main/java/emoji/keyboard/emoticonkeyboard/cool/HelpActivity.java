/*
 * Short-lived activity that asks its window to dismiss the keyguard. If the user unlocks while it
 * is alive, it starts the intent passed in the adIntent extra and closes. Otherwise a delayed post
 * finishes it after 1000 ms. The USER_PRESENT receiver registered in onCreate is removed in
 * onDestroy.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

public class HelpActivity extends Activity {

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(Intent.ACTION_USER_PRESENT, intent.getAction())) {
                if (adIntent != null) {
                    startActivity(adIntent);
                }
                HelpActivity.this.finish();
            }
        }
    };

    private Intent adIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Null when the extra is absent; the receiver then only finishes the activity.
        adIntent = getIntent().getParcelableExtra("adIntent");

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, filter);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HelpActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A re-delivered intent replaces the stored one, so the latest extra is the one started on
        // unlock.
        adIntent = getIntent().getParcelableExtra("adIntent");
    }

    @Override
    protected void onDestroy() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }

        super.onDestroy();
    }
}
