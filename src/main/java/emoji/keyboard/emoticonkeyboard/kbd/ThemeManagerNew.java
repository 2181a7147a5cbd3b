/*
 * Applies a theme package named in the launching intent, then closes without showing any UI. If
 * ThemeResources accepts the package and it is installed, the fixed theme id, the package name and
 * the package's app label are stored in default shared preferences. It then starts
 * KKEmojiSetupActivity in a new, cleared task with a from_theme_apply extra. The activity finishes
 * in onCreate in every case.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

public class ThemeManagerNew extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String packageName = getIntent().getStringExtra("emoji.keyboard.emoticonkeyboard.ApplyTheme");
    if (packageName != null && ThemeResources.isThemePackage(packageName)) {
      if(isPackageInstalled(this, packageName)) {
        String diyThemeId = "17";
        packageName.split("\\.");
        // commit() writes synchronously, so all three values are stored before the setup activity
        // is started.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_id", diyThemeId).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_pkg", packageName).commit();;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_name", Utils.getAppLabel(this, packageName)).commit();;

        Intent intent = new Intent();
        intent.setClass(this, KKEmojiSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_theme_apply", true);
        startActivity(intent);
        if(!isFinishing()) finish();
      }
    }
    // The isFinishing check avoids calling finish a second time when the apply path already did.
    if(!isFinishing()) finish();
  }

  /**
   * getPackageInfo throws when the package is not found, and this method turns that into false.
   */
  private static boolean isPackageInstalled(Context context, String pkgName) {
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(pkgName, 0);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

}
