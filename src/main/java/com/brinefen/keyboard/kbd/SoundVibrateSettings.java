/*
 * A preference screen for key-press sound volume and vibration. It loads the screen from XML, then
 * gives both seek-bar preferences value proxies that convert between the slider's int and the
 * stored preference. A reset entry asks for confirmation before restoring the defaults.
 * refreshDependentPrefs runs at creation, after vibration clicks and after a reset, so the
 * duration slider is enabled only while vibration is on. The options menu opens a theme preview.
 */
package com.brinefen.keyboard.kbd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.settings.SeekBarDialogPreference;
import com.android.inputmethod.latin.settings.Settings;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.extras.ThemePreviewUtils;

public class SoundVibrateSettings extends PreferenceActivity {
    SeekBarDialogPreference volumePref;

    private SeekBarDialogPreference vibrationDurationPref;

    private CheckBoxPreference vibratePref;

    private Preference resetPref;

    /**
     * A checkbox toggles and saves its new state before the click listener runs, so the refresh
     * sees the updated vibrate_on value. Returning false lets normal click handling continue.
     */
    private final class VibrateClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Resources res = getResources();
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this);
            refreshDependentPrefs(sp, res);

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        final Resources res = getResources();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Both names refer to the same default preferences; the proxies below read and write
        // through this one.
        final SharedPreferences defaultSharePrefs = sp;

        addPreferencesFromResource(R.xml.prefs_sound_vibrate_settings);

        // These keys must match those in prefs_sound_vibrate_settings, or the casts and listener
        // calls below get null.
        vibratePref = (CheckBoxPreference) findPreference("vibrate_on");

        vibratePref.setOnPreferenceClickListener(new VibrateClickListener());

        volumePref = (SeekBarDialogPreference)findPreference("pref_keypress_sound_volume");
        vibrationDurationPref = (SeekBarDialogPreference) findPreference("pref_vibration_duration_settings");

        resetPref = findPreference("pref_key_reset_sound_vibrate");
        resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog alertDialog = new AlertDialog.Builder(SoundVibrateSettings.this).create();
                alertDialog.setTitle(R.string.pref_title_reset_sound_vibrate);
                alertDialog.setMessage(getString(R.string.be_sure_reset_sound_vibrate));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this);
                        SharedPreferences.Editor editor = sp.edit();
                        // -1 acts as the default marker: if read back unchanged, readValue gives
                        // (int)(-1.0f * 100) = -100, which getValueText shows as the system
                        // default.
                        editor.putFloat("pref_keypress_sound_volume", -1.0f);

                        // Only the volume summary is updated here; the duration preference is left
                        // to its own display.
                        volumePref.setSummary(getString(R.string.settings_system_default));

                        editor.putBoolean("vibrate_on", true);
                        editor.putInt("pref_vibration_duration_settings", -1);
                        // Written before refreshDependentPrefs reads vibrate_on from the same
                        // preferences.
                        editor.commit();
                        // Updates the visible checkbox, which the editor write alone does not
                        // redraw.
                        vibratePref.setChecked(true);
                        refreshDependentPrefs(sp, getResources());
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();
                return false;
            }
        });

        SeekBarDialogPreference vibrationPref = (SeekBarDialogPreference) findPreference("pref_vibration_duration_settings");
        // Proxies are attached only when the preference exists in the loaded XML.
        if (null != vibrationPref) {
            SeekBarDialogPreference.ValueProxy proxy = new SeekBarDialogPreference.ValueProxy() {
                @Override
                public void writeValue(final int value, final String key) {
                    // Duration is stored as a raw millisecond int; the default is written by
                    // removing the key, leaving the read to fall back to its default.
                    defaultSharePrefs.edit().putInt(key, value).apply();
                }

                @Override
                public void writeDefaultValue(final String key) {
                    defaultSharePrefs.edit().remove(key).apply();
                }

                @Override
                public int readValue() {
                    return Settings.readVibrationDuration(defaultSharePrefs, res);
                }

                @Override
                public int readDefaultValue() {
                    return Settings.readDefaultVibrationDuration(res);
                }

                @Override
                public void feedbackValue(final int value) {
                    // Vibrates for the chosen number of milliseconds as a live preview while the
                    // slider moves.
                    FeedbackManager.getInstance().vibrate(value);
                }

                @Override
                public String getValueText(final int value) {
                    // Negative values, such as the -1 written by reset, show as the system
                    // default; 20 shows as 20 in the milliseconds unit string.
                    if (value < 0) {
                        return res.getString(R.string.settings_system_default);
                    }
                    return res.getString(R.string.abbreviation_unit_milliseconds, value);
                }
            };
            vibrationPref.setValueProxy(proxy);
        }

        SeekBarDialogPreference preference = (SeekBarDialogPreference) findPreference("pref_keypress_sound_volume");
        if (null != preference) {
            final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            SeekBarDialogPreference.ValueProxy proxy = new SeekBarDialogPreference.ValueProxy() {
                @Override
                public void writeValue(final int value, final String key) {
                    // The slider's 0–100 range is stored as a float fraction: 50 becomes 0.5f, and
                    // readValue turns it back into (int)(0.5f * 100) = 50. The cast truncates
                    // rather than rounds.
                    defaultSharePrefs.edit().putFloat(key, value / 100.0f).apply();
                }

                @Override
                public void writeDefaultValue(final String key) {
                    defaultSharePrefs.edit().remove(key).apply();
                }

                @Override
                public int readValue() {
                    return (int) (Settings.readKeypressSoundVolume(defaultSharePrefs, res) * 100.0f);
                }

                @Override
                public int readDefaultValue() {
                    return (int) (Settings.readDefaultKeypressSoundVolume(res) * 100.0f);
                }

                @Override
                public void feedbackValue(final int value) {
                    // Plays the standard key click at the chosen fraction so the user hears the
                    // level.
                    am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, value / 100.0f);
                }

                @Override
                public String getValueText(final int value) {
                    if (value < 0) {
                        return res.getString(R.string.settings_system_default);
                    }
                    return Integer.toString(value);
                }
            };

            preference.setValueProxy(proxy);
        }
        refreshDependentPrefs(sp, res);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Volume is always enabled, while the duration slider follows the vibration setting read from
     * the preferences.
     */
    private void refreshDependentPrefs(final SharedPreferences sp, final Resources res) {
        volumePref.setEnabled(true);
        vibrationDurationPref.setEnabled(Settings.readVibrationEnabled(sp, res));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu comes from the theme_preview resource; its item is handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.theme_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.theme_preview:
            ThemePreviewUtils.showThemePreview(this, false);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
