/*
 * Static helpers used across the keyboard: bitmap decoding with downsampling and simple bitmap
 * transforms, two string maps persisted as JSON in default SharedPreferences, package queries that
 * return fallback values instead of throwing, and a remote-config-driven update check and dialog.
 * The gif and mp4 maps stay null until loadMediaMaps runs, so every put/get method depends on it
 * being called first. isUpdateAvailable arms the "is_show_update_dialog" preference the first time
 * it sees a newer store version, and showUpdateDialog shows the dialog once and clears that flag.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.util.Log;
import static android.preference.PreferenceManager.getDefaultSharedPreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.promotion.MarketLauncher;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {
    public static final byte[] keyBytes;
    /**
     * Null until loadMediaMaps runs; afterwards mirrors the JSON stored under
     * "prefs_gif_map_data".
     */
    public static HashMap<String, String> gifMap;
    public static HashMap<String, String> mp4Map;

    static {
        // Without the native library only its native methods fail, not every method of Utils.
        try {
            System.loadLibrary("emoji-jni");
        } catch (UnsatisfiedLinkError e) {
            Log.w("Utils", "emoji-jni is not available", e);
        }
        keyBytes = new byte[]{65, 69, 83};
    }

    /**
     * Returns the smaller of the two rounded size ratios so neither side drops below the requested
     * size by more than rounding. Example: 4000x3000 bounds with a request of 1000x1000 give width
     * ratio 4 and height ratio 3, so 3. Rounding can give 0 (e.g. 1200 high against 1000, 300 wide
     * against 1000 gives 1 and 0); BitmapFactory treats values of 1 or less as 1. A zero request
     * makes the float division infinite, and Math.round then yields Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = Math.round((float) height / reqHeight);
            int halfWidth = Math.round((float) width / reqWidth);
            if (halfHeight < halfWidth) {
                inSampleSize = halfHeight;
            } else {
                inSampleSize = halfWidth;
            }
        }
        return inSampleSize;
    }

    /**
     * Two passes: the first only reads the bounds into options, the second decodes at the computed
     * sample size in RGB_565, which uses two bytes per pixel and has no alpha.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String bitmapUri, int reqWidth, int reqHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapUri, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.RGB_565;
        return BitmapFactory.decodeFile(bitmapUri, options);
    }

    /**
     * The stream is opened twice because the bounds-only pass consumes it; either open returning
     * null makes the method return null.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri bitmapUri, int reqWidth, int reqHeight) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(bitmapUri);
        Bitmap result = null;
        if (is == null) {
            return null;
        }
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.RGB_565;
        is = context.getContentResolver().openInputStream(bitmapUri);
        if (is == null) {
            return null;
        }
        result = BitmapFactory.decodeStream(is, null, options);
        is.close();
        return result;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits: negatives are shifted into 0..255, and
     * one-digit results get a leading zero, e.g. 10 gives "0a" and 255 gives "ff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                int digital = bytes[i];
                if (digital < 0) {
                    digital += 256;
                }
                String hex = Integer.toHexString(digital);
                if (hex.length() % 2 == 1) {
                    hex = "0" + hex;
                }
                md5str.append(hex);
            }
        }
        return md5str.toString();
    }

    // Returns the characters from index 3 up to index 19 of the given value.
    public static String extractToken(Context context, String value) {
        context.getResources();
        // Throws StringIndexOutOfBoundsException when value is shorter than 19 characters.
        return value.substring(3, 19);
    }

    /**
     * Returns the hex text of the whole PNG encoding of the drawable, not a fixed-length digest,
     * so its length is twice the encoded byte count; PNG ignores the quality argument.
     */
    public static String computeEmojiImageHash(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emoji_1f199);
        ByteArrayOutputStream to = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.PNG, 100, to);
        return bytesToHex(to.toByteArray());
    }

    public static int[] getSuggestionStripSize(Context context) {
        Resources res = context.getResources();
        // Returns {keyboard width, keyboard height plus suggestion strip height}.
        return new int[]{ResourceUtils.getKeyboardWidth(res), ResourceUtils.getKeyboardHeight(res) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height)};
    }

    /**
     * Replaces both maps with fresh ones each call, so any unsaved in-memory entries are dropped;
     * empty or missing preferences leave a map empty.
     */
    public static void loadMediaMaps(Context context) {
        gifMap = new HashMap<>();
        mp4Map = new HashMap<>();
        String mapString1 = getDefaultSharedPreferences(context).getString("prefs_gif_map_data", "");
        if (!TextUtils.isEmpty(mapString1)) {
            gifMap.putAll((HashMap) new Gson().fromJson(mapString1, new TypeToken<HashMap<String, String>>() {
            }.getType()));
        }
        String mapString2 = getDefaultSharedPreferences(context).getString("prefs_mp4_map_data", "");
        if (!TextUtils.isEmpty(mapString2)) {
            mp4Map.putAll((HashMap) new Gson().fromJson(mapString2, new TypeToken<HashMap<String, String>>() {
            }.getType()));
        }
    }

    /**
     * Rewrites the whole map as JSON on every put; apply() writes to disk asynchronously.
     */
    public static synchronized void putGifMapping(Context context, String key, String value) {
        gifMap.put(key, value);
        getDefaultSharedPreferences(context).edit().putString("prefs_gif_map_data", new Gson().toJson(gifMap)).apply();
    }

    public static synchronized String getGifMapping(String key) {
        return gifMap.get(key);
    }

    public static synchronized void putMp4Mapping(Context context, String key, String value) {
        mp4Map.put(key, value);
        getDefaultSharedPreferences(context).edit().putString("prefs_mp4_map_data", new Gson().toJson(mp4Map)).apply();
    }

    public static synchronized String getMp4Mapping(String key) {
        return mp4Map.get(key);
    }

    /**
     * Returns 0 when the package lookup fails for any reason.
     */
    public static long getFirstInstallTime(Context context, String strPackage) {
        long firstInstallTime = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(strPackage, 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            return firstInstallTime;
        }
    }

    /**
     * Returns "" when the lookup fails.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return packageName;
        }
    }

    /**
     * getIdentifier itself returns 0 for an unknown name; -1 comes back only if the lookup throws.
     */
    public static int getResourceId(Context context, String name, String defType, String defPackage) {
        int resId = -1;
        try {
            return context.getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return resId;
        }
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String getAppLabel(Context context, String strPackage) {
        ApplicationInfo app = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            app = pm.getApplicationInfo(strPackage, 0);
        } catch (NameNotFoundException e) {
        }
        if (app != null) {
            return (String) pm.getApplicationLabel(app);
        }
        return "";
    }

    public static int getTranslucentColor(int color) {
        // Keeps the RGB channels and forces alpha to 100 of 255, e.g. an opaque 0x336699 becomes
        // argb(100, 0x33, 0x66, 0x99).
        return Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int clamp(int value, int top) {
        // Limits value to [0, top]: clamp(-5, 10) is 0 and clamp(15, 10) is 10; a negative top
        // always gives 0.
        return Math.max(Math.min(value, top), 0);
    }

    /**
     * Maps the EXIF orientation value to a clockwise rotation in degrees (3 to 180, 6 to 90, 8 to
     * 270); any other value, or a file that cannot be read, gives 0.
     */
    public static int getBitmapDegree(String path) {
        int rotate = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt("Orientation", 1)) {
                case 3:
                    rotate = 180;
                    break;
                case 6:
                    rotate = 90;
                    break;
                case 8:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * The display size in pixels: {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotation);
        // Returns a new bitmap, swapping width and height for 90 or 270 degrees; filtering smooths
        // the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Dialog showCenteredDialog(Context context, View view) {
        Dialog centeredDlg = new Dialog(context, R.style.rate_us_dialog);
        centeredDlg.setContentView(view);
        Display dm = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Window window = centeredDlg.getWindow();
        LayoutParams params = window.getAttributes();
        // When the configuration orientation equals 1 the width is 85% of the display width,
        // otherwise 85% of the display height, truncated by the int cast, e.g. 1080 px gives 918.
        if (context.getResources().getConfiguration().orientation == 1) {
            params.width = (int) (((double) dm.getWidth()) * 0.85d);
        } else {
            params.width = (int) (((double) dm.getHeight()) * 0.85d);
        }
        window.setGravity(17);
        window.setAttributes(params);
        centeredDlg.show();
        return centeredDlg;
    }

    /**
     * Returns null when the remote config string is empty, is not valid JSON, or lacks any of the
     * four keys, since each getInt/getString throws on a missing key.
     */
    private static AppVersionInfo fetchAppVersionInfo() {
        int versionCode;
        String versionName;
        String whatsNew;
        String preview;
        AppVersionInfo appVersionInfo = null;
        try {
            String jsonAppVersionInStore = RemoteConfigManager.getInstance().remoteConfig.getString("json_app_version_in_store");
            if (!TextUtils.isEmpty(jsonAppVersionInStore)) {
                JSONObject jsonObject = new JSONObject(jsonAppVersionInStore);
                versionCode = jsonObject.getInt("int_versioncode");
                versionName = jsonObject.getString("str_versionname");
                whatsNew = jsonObject.getString("str_whatsnew");
                preview = jsonObject.getString("str_preview");
                appVersionInfo = new AppVersionInfo();
                appVersionInfo.versionCode = versionCode;
                appVersionInfo.versionName = versionName;
                appVersionInfo.whatsNew = whatsNew;
                appVersionInfo.preview = preview;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionInfo;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getVersionCode(Context context, String strPackage) {
        int versionCode = -1;
        try {
            return context.getPackageManager().getPackageInfo(strPackage, 0).versionCode;
        } catch (NameNotFoundException e) {
            return versionCode;
        }
    }

    /**
     * Returns true whenever the store version code exceeds the installed one, but re-arms the
     * dialog flag only for a version newer than the last one recorded. Example: installed 10,
     * remote 12, stored 11 sets the flag and stores 12; a later call still returns true but, with
     * 12 stored, leaves the flag alone. Without remote info the installed code is compared with
     * itself and the result is false.
     */
    public static boolean isUpdateAvailable(final Context context) {
        final SharedPreferences prefs = getDefaultSharedPreferences(context);
        try {
            AppVersionInfo appVersionInfo = fetchAppVersionInfo();
            int installedVersionCode = getVersionCode(context, context.getPackageName());
            int curVersionCode = installedVersionCode;
            if (appVersionInfo != null) {
                curVersionCode = appVersionInfo.versionCode;
            }
            if (curVersionCode > installedVersionCode) {
                if (curVersionCode > prefs.getInt("int_prev_app_version_code", installedVersionCode)) {
                    prefs.edit().putBoolean("is_show_update_dialog", true).apply();
                    prefs.edit().putInt("int_prev_app_version_code", curVersionCode).apply();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The flag defaults to true, so the dialog can appear before isUpdateAvailable has ever run;
     * it is cleared once the dialog is shown.
     */
    public static void showUpdateDialog(final Context context) {
        final AppVersionInfo appVersionInfo = fetchAppVersionInfo();
        SharedPreferences prefs = getDefaultSharedPreferences(context);
        if (prefs.getBoolean("is_show_update_dialog", true) && appVersionInfo != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.update_new_version_dialog, null);
            TextView updateVersion = (TextView) view.findViewById(R.id.update_version);
            TextView updateVersionContent = (TextView) view.findViewById(R.id.update_version_content);
            ImageView ivClose = (ImageView) view.findViewById(R.id.update_version_close);
            LinearLayout layoutUpgrade = (LinearLayout) view.findViewById(R.id.ll_upgrade);
            final ImageView topPreview = (ImageView) view.findViewById(R.id.top_preview);
            updateVersion.setText(context.getString(R.string.update_version, new Object[]{appVersionInfo.versionName}));
            String updateContent = "";
            if (!TextUtils.isEmpty(appVersionInfo.whatsNew)) {
                // Entries separated by ";" go on separate lines with no trailing newline, e.g.
                // "a;b;c" becomes "a\nb\nc".
                String[] items = appVersionInfo.whatsNew.split(";");
                int index = 0;
                for (String item : items) {
                    updateContent = updateContent + item;
                    if (index < items.length - 1) {
                        updateContent = updateContent + "\n";
                    }
                    index++;
                }
            }
            updateVersionContent.setText(updateContent);
            String preview = appVersionInfo.preview;
            if (!TextUtils.isEmpty(preview)) {
                Glide.with(context).load(preview).placeholder(context.getResources().getDrawable(R.drawable.img_upgrade_popup)).error(context.getResources().getDrawable(R.drawable.img_upgrade_popup)).into(topPreview);
            }
            final Dialog dialog = new Dialog(context, R.style.rate_us_dialog);
            // Outside touches cannot close the dialog; only the back key reaches the cancel
            // listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            ivClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not run the cancel listener, so the close event is logged
                    // once here.
                    dialog.dismiss();
                    EventTracker.logEvent(context, "Appin_Upgrade_Popup_Close");
                }
            });
            layoutUpgrade.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MarketLauncher.openAppInMarket(context, context.getPackageName());
                    EventTracker.logEvent(context, "Appin_Upgrade_Popup_Download");
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EventTracker.logEvent(context, "Appin_Upgrade_Popup_Close");
                }
            });
            dialog.show();
            Window window = dialog.getWindow();
            LayoutParams lp = window.getAttributes();
            // The width is applied after show() on the dialog's live window.
            lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_version_reminder_width);
            window.setAttributes(lp);
            prefs.edit().putBoolean("is_show_update_dialog", false).apply();
            EventTracker.logEvent(context, "Appin_Upgrade_Popup_Show");
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Uses RGB_565 when getOpacity() returns -1 and ARGB_8888 otherwise; a drawable without an
        // intrinsic size reports -1 there, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null when the URL's extension has no known MIME type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static boolean isPackageFlagSet(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Tests one bit of ApplicationInfo.flags; an unknown package gives false.
            if ((packageManager.getApplicationInfo(packageName, 0).flags & 262144) != 0) {
                return true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getTranslationName(Context context) {
        String locale = Locale.getDefault().getLanguage();
        // Any language code containing "en" returns the Spanish label, everything else, including
        // an empty code, the English one, e.g. "es" gives English.
        if (TextUtils.isEmpty(locale) || !locale.toLowerCase().contains("en")) {
            return context.getResources().getString(R.string.translation_english);
        }
        return context.getResources().getString(R.string.translation_spanish);
    }

    public static String getCurrentLocaleCode(Context context) {
        if (context == null) {
            // With no context the first two characters of the default locale are upper-cased; the
            // other two paths return them unchanged, e.g. a subtype locale "es_US" gives "es". A
            // default locale shorter than two characters makes substring throw.
            return Locale.getDefault().toString().substring(0, 2).toUpperCase();
        }
        InputMethodSubtype mCurrentKeyboard = ((InputMethodManager) context.getSystemService("input_method")).getCurrentInputMethodSubtype();
        if (mCurrentKeyboard == null || mCurrentKeyboard.getLocale().length() < 2) {
            return Locale.getDefault().toString().substring(0, 2);
        }
        return mCurrentKeyboard.getLocale().substring(0, 2);
    }

    public static Bitmap getRoundedBitmap(Bitmap silver) {
        // ARGB_8888 keeps the corners outside the rounded rect transparent.
        Bitmap output = Bitmap.createBitmap(silver.getWidth(), silver.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, silver.getWidth(), silver.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, 20.0f, 20.0f, paint);
        // SRC_IN keeps source pixels only where the opaque rounded rectangle with a 20 px corner
        // radius was drawn.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(silver, rect, rect, paint);
        return output;
    }

    private static native int un7zip(String str, String str2);
}
