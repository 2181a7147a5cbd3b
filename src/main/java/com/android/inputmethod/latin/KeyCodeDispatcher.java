package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * Sound and vibration feedback for key presses. initialize must run once, with the
 * application context, before getInstance is used.
 */
public final class KeyCodeDispatcher {
    private static final KeyCodeDispatcher INSTANCE = new KeyCodeDispatcher();
    private static final long DEFAULT_VIBRATION_DURATION = 20;

    private AudioManager audioManager;
    private Vibrator vibrator;
    private long vibrationDuration = DEFAULT_VIBRATION_DURATION;

    private KeyCodeDispatcher() {
    }

    public static KeyCodeDispatcher getInstance() {
        return INSTANCE;
    }

    public static void initialize(final Context context) {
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
     * Plays the click that belongs to the key: delete (-5), enter (10), space (32) or any other.
     */
    public void playKeySound(final int code) {
        if (audioManager == null) {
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
        audioManager.playSoundEffect(sound, -1.0f);
    }
}
