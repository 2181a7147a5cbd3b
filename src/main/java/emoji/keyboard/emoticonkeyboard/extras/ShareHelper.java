package emoji.keyboard.emoticonkeyboard.extras;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;

import java.io.File;

/**
 * Sends a file to another app: to the app the keyboard is typing in, to a chosen package, or
 * through the system chooser.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    private static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static Intent buildIntent(Context context, String text, String mimeType, File file, String targetPackage) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(targetPackage)) {
            shareIntent.setPackage(targetPackage);
        }
        shareIntent.setType(mimeType);
        if (!TextUtils.isEmpty(text)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Shares a file from the keyboard into the app it is typing in (targetPackage). */
    public static void shareFile(LatinIME latinIME, String text, String mimeType, File file, String targetPackage) {
        if (!file.exists()) {
            return;
        }
        Intent shareIntent = buildIntent(latinIME, text, mimeType, file, targetPackage);
        // The keyboard is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(latinIME, shareIntent);
    }

    public static void shareGifToPackage(Activity activity, File gifFile, String targetPackage) {
        if (!gifFile.exists()) {
            return;
        }
        start(activity, buildIntent(activity, "", "image/gif", gifFile, targetPackage));
    }

    /** Lets the user pick the app to share the GIF with. */
    public static void shareGif(Activity activity, File gifFile) {
        shareWithChooser(activity, gifFile, "image/gif");
    }

    /** Lets the user pick the app to share the file with. */
    public static void shareWithChooser(Context context, File file, String mimeType) {
        if (!file.exists()) {
            return;
        }
        Intent shareIntent = buildIntent(context, "", mimeType, file, null);
        start(context, Intent.createChooser(shareIntent, null));
    }
}
