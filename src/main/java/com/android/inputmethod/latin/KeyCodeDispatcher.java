package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment;
import com.android.inputmethod.latin.settings.KeyToneSettings;

import java.io.File;
import java.util.Arrays;

/**
 * Sound and vibration feedback for key presses. initialize must run once, with the
 * application context, before getInstance is used.
 */
public final class KeyCodeDispatcher {
    private static final KeyCodeDispatcher INSTANCE = new KeyCodeDispatcher();
    private static final long DEFAULT_VIBRATION_DURATION = 20;

    private Context context;
    private AudioManager audioManager;
    private MediaPlayer player;
    private ToneGenerator tones;
    private Vibrator vibrator;
    private long vibrationDuration = DEFAULT_VIBRATION_DURATION;

    private KeyCodeDispatcher() {
    }

    public static KeyCodeDispatcher getInstance() {
        return INSTANCE;
    }

    public static void initialize(final Context context) {
        INSTANCE.context = context;
        INSTANCE.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        INSTANCE.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public long getVibrationDuration() {
        return vibrationDuration;
    }

    public void setVibrationDuration(final long milliseconds) {
        vibrationDuration = milliseconds;
    }

    public void vibrate(final long milliseconds) {
        if (vibrator != null && milliseconds > 0) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Plays the sound the Sound page saved, at the saved volume: none for "Sound Off", the chosen
     * file for "Customize", for each named sound the ToneGenerator tone of its place in the page's
     * list (the app has no files for them), and for "Default" the click that belongs to the key:
     * delete (-5), enter (10), space (32) or any other.
     */
    public void playKeySound(final int code) {
        if (audioManager == null) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] names = SoundSettingFragment.mSoundNames;
        final int name = Arrays.asList(names).indexOf(
                prefs.getString(SoundSettingFragment.PREF_KEY_SOUND_NAME, names[1]));
        if (name == 0) {
            return;
        }
        final float volume = KeyToneSettings.getKeypressVolume(prefs, context.getResources());
        final float level = volume < 0 ? 1 : volume;
        if (name == SoundSettingFragment.CUSTOMIZE_SOUND_POSITION) {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(context, Uri.fromFile(new File(
                    prefs.getString(SoundSettingFragment.PREF_KEY_CUSTOM_SOUND_PATH, ""))));
            if (player != null) {
                player.setVolume(level, level);
                player.start();
            }
            return;
        }
        if (name > SoundSettingFragment.CUSTOMIZE_SOUND_POSITION) {
            if (tones != null) {
                tones.release();
            }
            tones = new ToneGenerator(AudioManager.STREAM_SYSTEM, (int) (level * ToneGenerator.MAX_VOLUME));
            tones.startTone(ToneGenerator.TONE_DTMF_0 + name, 100);
            return;
        }
        final int sound;
        switch (code) {
            case -5:
                sound = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case 10:
                sound = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case 32:
                sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                sound = AudioManager.FX_KEYPRESS_STANDARD;
                break;
        }
        audioManager.playSoundEffect(sound, volume);
    }
}
