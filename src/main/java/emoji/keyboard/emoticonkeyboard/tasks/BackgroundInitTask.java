package emoji.keyboard.emoticonkeyboard.tasks;

import android.content.Context;

import com.android.inputmethod.latin.settings.KeyToneSettings;

import java.io.File;

/**
 * Start-up work that touches the disk, run off the main thread: makes the folders the keyboard
 * keeps its files in.
 */
public final class BackgroundInitTask implements Runnable {
    private final Context context;

    public BackgroundInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        new File(KeyToneSettings.ROOT_DIR).mkdirs();
        new File(KeyToneSettings.WALLPAPER_DIR).mkdirs();
    }
}
