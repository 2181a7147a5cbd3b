/*
 * Preference screen, loaded from XML, for the key-press sound volume and the vibration duration.
 * Each seek-bar dialog gets a ValueListener that reads current and default values through
 * KeyToneSettings, previews a value, and writes or removes it in the default shared preferences.
 * Volume is shown as a whole percentage but stored as a float fraction; vibration duration is
 * stored as milliseconds in an int. updateDependentPreferences re-evaluates which entries are
 * enabled; it runs after creation, after the vibrate checkbox is clicked, and after a reset. A
 * menu item opens the theme preview, and resume and pause report page views to analytics.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.inputmethod.latin.KeyCodeDispatcher;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.android.inputmethod.latin.settings.SeekBarDialogPreference;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class SoundVibrateSettings extends PreferenceActivity {
  private CheckBoxPreference vibrateOnPreference;
  SeekBarDialogPreference keypressVolumePreference;
  private SeekBarDialogPreference vibrationDurationPreference;
  private Preference resetPreference;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    final Resources res = getResources();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    addPreferencesFromResource(R.xml.prefs_sound_vibrate_settings);

    vibrateOnPreference = (CheckBoxPreference) findPreference("vibrate_on");
    // Refreshes enablement after each click, so the duration entry follows
    // KeyToneSettings.isVibrationDurationEnabled.
    vibrateOnPreference.setOnPreferenceClickListener(new RefreshOnClickListener());
    keypressVolumePreference = (SeekBarDialogPreference) findPreference("pref_keypress_sound_volume");
    vibrationDurationPreference = (SeekBarDialogPreference) findPreference("pref_vibration_duration_settings");

    resetPreference = findPreference("pref_key_reset_sound_vibrate");
    resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        AlertDialog dialog = new AlertDialog.Builder(SoundVibrateSettings.this).create();
        dialog.setTitle(R.string.pref_title_reset_sound_vibrate);
        dialog.setMessage(getString(R.string.be_sure_reset_sound_vibrate));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialoginterface, int w) {
                SharedPreferences resetPrefs =
                    PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this);
                Resources resetRes = getResources();
                // Removing both keys makes KeyToneSettings fall back to its defaults for volume
                // and duration. Enablement is refreshed after each removal.
                resetPrefs.edit().remove("pref_keypress_sound_volume").apply();
                updateDependentPreferences(resetPrefs, resetRes);

                resetPrefs.edit().remove("pref_vibration_duration_settings").apply();
                updateDependentPreferences(resetPrefs, resetRes);
              }
            });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialoginterface, int i) {
              }
            });

        dialog.show();
        // Returning false does not consume the click; the dialog is already shown.
        return false;
      }
    });

    final SeekBarDialogPreference vibrationDurationPreference = (SeekBarDialogPreference)
        findPreference("pref_vibration_duration_settings");
    if (vibrationDurationPreference != null) {
      final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      vibrationDurationPreference.setValueListener(new SeekBarDialogPreference.ValueListener() {
        @Override
        public int getCurrentValue() {
          // The duration is already in milliseconds, so the seek bar uses it without scaling.
          return KeyToneSettings.getVibrationDuration(prefs, res);
        }

        @Override
        public int getDefaultValue() {
          return KeyToneSettings.getDefaultVibrationDuration(res);
        }

        @Override
        public void preview(final int value) {
          // Preview vibrates once for the given milliseconds without changing any saved or live
          // setting.
          if (vibrator != null && value > 0) {
            vibrator.vibrate((long) value);
          }
        }

        @Override
        public void save(final int percent, final String key) {
          // For this entry the value is a duration in milliseconds, stored as an int under the
          // given key.
          prefs.edit().putInt(key, percent).apply();
        }

        @Override
        public void remove(final String key) {
          prefs.edit().remove(key).apply();
        }

        @Override
        public String format(final int percent) {
          // A negative value displays the system-default label. Otherwise the number is shown with
          // the milliseconds unit, e.g. 20 is formatted into that unit string.
          if (percent < 0) {
            return res.getString(R.string.settings_system_default);
          } else {
            return res.getString(R.string.abbreviation_unit_milliseconds, percent);
          }
        }
      });
    }

    final SeekBarDialogPreference keypressVolumePreference = (SeekBarDialogPreference)
        findPreference("pref_keypress_sound_volume");
    if (keypressVolumePreference != null) {
      final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      keypressVolumePreference.setValueListener(new SeekBarDialogPreference.ValueListener() {
        @Override
        public int getCurrentValue() {
          // The stored volume is a fraction that is scaled to a whole percentage by truncation:
          // 0.5f gives 50 and 0.333f gives 33.
          return (int) (KeyToneSettings.getKeypressVolume(prefs, res) * 100.0f);
        }

        @Override
        public int getDefaultValue() {
          return (int) (KeyToneSettings.getDefaultKeypressVolume(res) * 100.0f);
        }

        @Override
        public void preview(final int percent) {
          // Plays the standard key-press sound at percent/100, so 50 plays at 0.5f.
          am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, percent / 100f);
        }

        @Override
        public void save(final int percent, final String key) {
          // Inverse of getCurrentValue: 75 is saved as 0.75f.
          prefs.edit().putFloat(key, percent / 100f).apply();
        }

        @Override
        public void remove(final String key) {
          prefs.edit().remove(key).apply();
        }

        @Override
        public String format(final int percent) {
          // A negative value shows the system-default label; otherwise the plain number is shown
          // with no unit.
          if (percent < 0) {
            return res.getString(R.string.settings_system_default);
          } else {
            return Integer.toString(percent);
          }
        }
      });
    }

    updateDependentPreferences(prefs, res);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The page label must match the one passed to onPageStart in onResume for the pair to be
    // recorded as one page view.
    MobclickAgent.onPageEnd("Sound & Vibrate");
    MobclickAgent.onPause(this);
    AppEventsLogger.deactivateApp(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("Sound & Vibrate");
    MobclickAgent.onResume(this);
    AppEventsLogger.activateApp(this);
  }

  /**
   * The volume entry is always enabled. The duration entry depends on KeyToneSettings' check
   * against the same preferences.
   */
  private void updateDependentPreferences(final SharedPreferences prefs, final Resources res) {
    keypressVolumePreference.setEnabled(true);
    vibrationDurationPreference.setEnabled(KeyToneSettings.isVibrationDurationEnabled(prefs, res));
  }

  final class RefreshOnClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(final Preference preference) {
      final Resources res = getResources();
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this);
      updateDependentPreferences(prefs, res);
      // Returning false leaves the click unconsumed, so normal preference handling continues.
      return false;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.theme_preview, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the theme-preview item is handled here; EventTracker opens the preview with
    // Boolean.FALSE, and any other item falls through to the default handling.
    if (item.getItemId() == R.id.theme_preview) {
      EventTracker.openThemePreview(this, Boolean.FALSE);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
