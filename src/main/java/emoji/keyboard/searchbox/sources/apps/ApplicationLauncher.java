package emoji.keyboard.searchbox.sources.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Searchable activity of the installed-apps source: opens the app whose component the
 * suggestion's intent data names.
 */
public class ApplicationLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = intent == null ? null : intent.getDataString();
        ComponentName component = data == null ? null : ComponentName.unflattenFromString(data);
        if (component != null) {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setComponent(component);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                startActivity(launch);
            } catch (RuntimeException e) {
                // the app was removed since the suggestion was made
            }
        }
        finish();
    }
}
