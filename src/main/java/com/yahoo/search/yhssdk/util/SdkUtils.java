/*
 * Static helpers shared across the SDK. They read streams, add partner and app parameters to
 * search URIs, normalize URLs, measure the screen, open links in a browser or preview activity,
 * read and write two preference flags, convert drawables, and resolve strings in the SDK's locale.
 * Package name, version name, tracking source, display metrics and content height are computed on
 * first use and kept in static fields for the life of the process, so later calls reuse those
 * values whatever context they pass.
 */
package com.yahoo.search.yhssdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.ImageItem;
import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.ui.view.WebPreviewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class SdkUtils {
    private static final String logTag = "d";
    private static DisplayMetrics displayMetrics;
    private static int contentHeight;
    private static int displayWidth;
    private static String packageName = null;
    private static String versionName = null;
    private static String trackingSource = null;

    /**
     * Appends "\n" after every line, including the last, so "a\r\nb" becomes "a\nb\n". Closing the
     * reader also closes the given stream.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String read;
        while ((read = br.readLine()) != null)
            sb.append(read + "\n");
        br.close();
        return sb.toString();
    }

    /**
     * A null builder is returned as-is. Otherwise partner, device and app identifiers are
     * appended, and type is added only when it is non-empty.
     */
    public static Uri.Builder appendQueryParams(Context context, Uri.Builder builder) {
        if (builder != null) {
            builder.appendQueryParameter("hspart", SdkSettingsStore.getHsPart());
            builder.appendQueryParameter("hsimp", SdkSettingsStore.getHsImp());
            builder.appendQueryParameter("hsimp", "YHS1.0");
            builder.appendQueryParameter("device", "smartphone");
            builder.appendQueryParameter("storeid", getAppPackageName(context));
            builder.appendQueryParameter("storeidver", getVersionName(context));

            String type = SdkSettingsStore.getType();
            if (type != null && !type.isEmpty()) {
                builder.appendQueryParameter("type", type);
            }

            String part = SdkSettingsStore.getHsPart();
            // The tracking source is built once and cached, so later hsPart changes do not affect
            // it. For example, hsPart "Abc" gives "native_abc_android".
            String tsrc = trackingSource;
            if (tsrc == null) {
                tsrc = ("native_" + part + "_android").toLowerCase();
                trackingSource = tsrc;
            }

            if (tsrc != null) {
                builder.appendQueryParameter(".tsrc", tsrc);
            }
        }

        return builder;
    }

    /**
     * Caches the first package name it reads. If that read throws, it logs the error and returns
     * whatever is cached, which may be null.
     */
    private static String getAppPackageName(Context context) {
        try {
            if (packageName == null) {
                packageName = context.getPackageName();
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception retreiving app package name" + e.getMessage());
        }
        return packageName;
    }

    /**
     * Cached after the first lookup. If the package is not found, "0.0.0" is cached instead.
     */
    private static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                String appPackageName = getAppPackageName(context);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "0.0.0";
            }
        }

        return versionName;
    }

    /**
     * Matches the term literally, ignoring case, at the start of a word only, with no boundary
     * required at its end. "cat" therefore matches in "Catalog" but not in "bobcat".
     */
    public static Pattern wordPattern(String term) {
        return Pattern.compile("\\b" + Pattern.quote(term), Pattern.CASE_INSENSITIVE);
    }

    public static String normalizeUrl(final String url) {
        String result = null;
        if (url != null) {
            try {
                String decoded = url;
                try {
                    decoded = URLDecoder.decode(url, "UTF-8");
                } catch (Exception ignored) {

                }
                result = URLEncoder.encode(decoded, "UTF-8").replace("%3A%2F%2F", "://");
                result = result.replace("%2F", "/");
                result = result.replace("%3A", ":").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
            } catch (UnsupportedEncodingException e) {
                // leave result as null
            }
        }
        return result;
    }

    public static int getContentHeight(Context context) {
        // Zero means not yet computed. Once set, the value is returned unchanged on later calls,
        // even after a rotation.
        if (contentHeight == 0) {
            displayMetrics = getDisplayMetrics(context);
            int statusBarHeight = 0;
            // An Activity gives the status bar height as the top of its visible window frame.
            // Other contexts use the system status_bar_height dimension, or 0 if that resource is
            // missing.
            if (context instanceof Activity) {
                Rect rectangle = new Rect();
                Window window = ((Activity) context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                statusBarHeight = rectangle.top;
            } else {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            contentHeight = displayMetrics.heightPixels - statusBarHeight;
        }
        return contentHeight;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    /**
     * Synchronized so that concurrent first calls fill the shared metrics object only once from
     * the default display.
     */
    private static synchronized DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    public static void openInBrowser(Context context, String url) {
        // Only http and https URLs are opened; anything else is ignored. NEW_TASK lets this start
        // from a non-Activity context.
        if (context != null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    public static void openWebPreview(Context context, String url) {
        if (context != null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent intent = new Intent(context, WebPreviewActivity.class);
            // The URL travels to WebPreviewActivity under this extra key.
            intent.putExtra("com.yahoo.search.yhssdk.weburl", url);
            context.startActivity(intent);
        }
    }

    public static String getHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            URI uri = new URI(url);
            String hostname = uri.getHost();
            // remove www prefix
            if (hostname.startsWith("www.")) {
                return hostname.substring(4);
            }
            return hostname;
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns false when the context is null or the flag has never been stored.
     */
    public static boolean isShareEnabled(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.yssdk_preference_file), Context.MODE_PRIVATE);
            return prefs.getBoolean(context.getString(R.string.yssdk_preference_share), false);
        } else {
            return false;
        }
    }

    public static boolean isWebPreviewEnabled(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.yssdk_preference_file), Context.MODE_PRIVATE);
            return prefs.getBoolean(context.getString(R.string.yssdk_preference_web_preview), false);
        } else {
            return false;
        }
    }

    /**
     * commit writes to disk synchronously, blocking the caller, to the same preference file that
     * isShareEnabled reads.
     */
    public static void setShareEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            editor.putBoolean(context.getString(R.string.yssdk_preference_share), enabled);
            editor.commit();
        }
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.yssdk_preference_file), Context.MODE_PRIVATE);
        return prefs.edit();
    }

    public static void setWebPreviewEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            editor.putBoolean(context.getString(R.string.yssdk_preference_web_preview), enabled);
            editor.commit();
        }
    }

    /**
     * Uses the full-size URL when one is present and otherwise the base URL. The thumbnail comes
     * from getThumbUrl, so an alternate thumbnail wins over the standard one.
     */
    public static ImageSearchResult toSearchResult(ImageItem imageItem) {
        ImageSearchResult searchResult = new ImageSearchResult();
        searchResult.setPhotoUrl(imageItem.hasFullUrl ? imageItem.fullUrl : imageItem.url);
        searchResult.setTitle(imageItem.title);
        searchResult.setDescription(imageItem.description);
        searchResult.setThumbUrl(imageItem.getThumbUrl());
        return searchResult;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, which must be positive in both dimensions.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable == null) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getLocalizedString(Context context, int resourceId) {
        if (context == null) {
            Log.e(logTag, "context is null so can't read string resource");
            return "";
        }
        Locale locale = SdkSettingsStore.getLocale();
        String defaultStr = context.getString(resourceId);
        if (locale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(locale);
            Context newContext = context.createConfigurationContext(conf);
            defaultStr = newContext.getString(resourceId);
        }
        return defaultStr;
    }

    public static String getNetworkErrorText(Context context) {
        return getLocalizedString(context, R.string.yssdk_network_error);
    }

    public static String getNoInternetText(Context context) {
        return getLocalizedString(context, R.string.yssdk_no_internet_error);
    }

    public static String getBnHostText(Context context) {
        return getLocalizedString(context, R.string.yssdk_bn_host_locale);

    }

    public static String getYhsHostText(Context context) {
        return getLocalizedString(context, R.string.yssdk_yhs_host_locale);
    }

    public static String getClearHistoryText(Context context) {
        return getLocalizedString(context, R.string.clear_history_text);
    }

    public static String getShowHistoryText(Context context) {
        return getLocalizedString(context, R.string.show_history_text);
    }

    /**
     * Maps codes 1 to 5 to type names. Any other code returns null.
     */
    public static String getSearchTypeName(int searchType) {
        switch (searchType) {
            case 1:
                return "apps";
            case 2:
                return "contacts";
            case 3:
                return "web";
            case 4:
                return "history";
            case 5:
                return "trending";
            default:
                return null;

        }
    }
}
