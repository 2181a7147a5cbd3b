/*
 * Supplies emoji category lists and emoji images for the keyboard, taking them from a package
 * chosen by the emoji style preferences. The singleton registers itself as a preference listener.
 * On construction it loads the category string arrays, from the chosen package or from built-in
 * resources, and builds keyToEmoji from them. getEmojiDrawable opens the asset emoji/<code>.png in
 * that package, decrypts it with AES using a key from the native library, downsamples it to about
 * 36dp, and caches the result per style, storing a placeholder for failures. A change to the style
 * preference clears every cache and rebuilds the categories and the map.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.util.Log;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.android.inputmethod.keyboard.internal.EmojiCodes;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EmojiManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    static {
        // A load failure is only logged, so the class still initializes; the native key method
        // needs the library only when it is called.
        try {
            System.loadLibrary("emoji-jni");
        } catch (UnsatisfiedLinkError e) {
            Log.w("EmojiManager", "emoji-jni is not available", e);
        }
    }

    /**
     * Singleton instance.
     */
    private static EmojiManager instance = null;

    /**
     * Synchronized singleton pattern accessor for background thread support
     */
    public static synchronized EmojiManager getInstance(Context context) {
        // Stores the application context, so the singleton never keeps an activity alive.
        if (instance == null) {
            instance = new EmojiManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so emojiLists and keyToEmoji already exist;
     * loadEmojiCategories must run before buildLookupMap because the map is built from those
     * lists.
     */
    private EmojiManager(Context context) {
        appContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.registerOnSharedPreferenceChangeListener(this);
        twitterStyleVersion = EventTracker.getPackageVersionCode(appContext, "com.emojifamily.emoji.keyboard.font.twitteremoji");
        oneStyleVersion = EventTracker.getPackageVersionCode(appContext, "com.emojifamily.emoji.keyboard.style.coloremoji");
        loadEmojiCategories();
        buildLookupMap();
    }

    /**
     * Maps each emoji's code key to the emoji string. Null category arrays are skipped, and when
     * two emojis share a key, the one from the later category wins. The map object is cleared and
     * refilled in place rather than replaced.
     */
    private void buildLookupMap() {
        keyToEmoji.clear();
        for (int i = 0; i < emojiLists.size(); i++) {
            String[] l = emojiLists.get(i);
            if (l != null) {
                for (int j = 0; j < l.length; j++) {
                    String emoji = l[j];
                    String key = EmojiCodes.toCodeKey(emoji);
                    keyToEmoji.put(key, emoji);
                }
            }
        }
    }

    /**
     * Built-in fallback arrays, used only when the chosen package has no emoji_category_name
     * array.
     */
    final int[] categoryResIds = new int[]{
            R.array.emoji_faces,
            R.array.emoji_objects,
            R.array.emoji_nature,
            R.array.emoji_places,
            R.array.emoji_symbols
    };

    private List<String[]> emojiLists = new ArrayList<String[]>();

    /**
     * Style "2" always uses this app's own package. Styles "3" and "5" fall back to it when their
     * stored version is at or below 27 or 16; for example, style "3" at version 27 uses the app's
     * package, while version 28 uses kbd_emoji_pkg. Every other style uses kbd_emoji_pkg, which
     * defaults to the app's own package.
     */
    private void loadEmojiCategories() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String style = prefs.getString("kbd_emoji_style", "2");
        String packageName = PreferenceManager.getDefaultSharedPreferences(appContext).getString("kbd_emoji_pkg", appContext.getPackageName());
        switch (style) {
            case "2": //bundled emoji
                packageName = appContext.getPackageName();
                break;
            case "3": //twitter emoji
                int v = prefs.getInt("kbd_emoji_twitter_style_version", 0);
                if (v <= 27) {
                    packageName = appContext.getPackageName();
                }
                break;
            case "5": //one emoji
                int ve = prefs.getInt("kbd_emoji_one_style_version", 0);
                if (ve <= 16) {
                    packageName = appContext.getPackageName();
                }
                break;
            default:
                break;
        }
        String[] emojiCategories = ThemeResources.loadStringArray(appContext, packageName, "emoji_category_name");
        emojiLists.clear();
        // Slot 0 always holds an empty array ahead of the loaded categories, so the first real
        // category is at index 1.
        emojiLists.add(new String[0]);
        if (emojiCategories != null) {
            for (String categoryTerm : emojiCategories) {
                // Categories are looked up by the names listed in the package's own name array;
                // any null result is tolerated by buildLookupMap.
                String[] l = ThemeResources.loadStringArray(appContext, packageName, categoryTerm);
                emojiLists.add(l);
            }
        } else {
            for (int resId : categoryResIds) {
                String[] l = appContext.getResources().getStringArray(resId);
                emojiLists.add(l);
            }
        }
    }

    /**
     * Context to look up resource names in.
     */
    private Context appContext = null;

    private int twitterStyleVersion = 0;

    private int oneStyleVersion = 0;

    public HashMap<String, String> keyToEmoji = new HashMap<>();

    /**
     * The returned string is used both as the AES key bytes in getEmojiDrawable and as part of the
     * MD5 input in computeMd5Key.
     */
    public static native String getEmojiCipherKeyFromJNI();

    public final Drawable getEmojiDrawable(String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String style = prefs.getString("kbd_emoji_style", "2");
        // The local map is the default, so styles without a dedicated cache (such as "2" or an
        // unknown style) cache into a throwaway map and decode from assets on every call.
        HashMap<String, Drawable> cacheMap = new HashMap<>();
        String packageName = PreferenceManager.getDefaultSharedPreferences(appContext).getString("kbd_emoji_pkg", appContext.getPackageName());
        switch (style) {
            case "com.emojifamily.emoji.keyboard.style.emojidex": //emojidex emoji
                cacheMap = emojidexCache;
                break;
            case "com.emojifamily.emoji.keyboard.font.puppyemoji": //puppy emoji
                cacheMap = puppyCache;
                break;
            case "com.emojifamily.emoji.keyboard.style.android7emoji": //android 7 emoji
                cacheMap = android7Cache;
                break;
            case "2": //bundled emoji
                packageName = appContext.getPackageName();
                break;
            case "3": //twitter emoji
                cacheMap = twitterCache;
                int v = prefs.getInt("kbd_emoji_twitter_style_version", 0);
                if (v <= 27) {
                    packageName = appContext.getPackageName();
                }
                break;
            case "5": //one emoji
                cacheMap = oneCache;
                int ve = prefs.getInt("kbd_emoji_one_style_version", 0);
                if (ve <= 16) {
                    packageName = appContext.getPackageName();
                }
                break;
            case "8": //style 8
                cacheMap = extraCacheF;
                break;
            case "9": //style 9
                cacheMap = extraCacheG;
                break;
            default:
                break;
        }

        Drawable d = null;
        if (cacheMap != null) {
            d = cacheMap.get(code);
        }
        // A cached placeholder returns null at once, without another load attempt; a cached image
        // returns a new drawable built from its constant state, so callers can change bounds or
        // alpha without touching the cache.
        if (d != null) {
            if (d instanceof PlaceholderDrawable) {
                return null;
            } else {
                return d.mutate().getConstantState().newDrawable();
            }
        }
        InputStream is = null;
        CipherInputStream cis = null;
        try {
            // Every failure listed below, such as a missing package or asset, ends as a cached
            // placeholder.
            Context pContext = appContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            is = pContext.getAssets().open("emoji/" + code + ".png");

            // The key string's bytes in the default charset must be 16, 24 or 32 long, otherwise
            // InvalidKeyException gives a placeholder. "AES" without a mode uses the provider's
            // default mode and padding.
            byte[] iv = getEmojiCipherKeyFromJNI().getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(iv, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            cis = new CipherInputStream(is, cipher);

            byte[] finalBuffer;

            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int count;
            // The whole decrypted image is buffered because BitmapFactory decodes the same bytes
            // twice.
            while ((count = cis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            finalBuffer = bos.toByteArray();

            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass reads only the image bounds. The target is 36dp converted to pixels
            // and rounded; for example, density 2.0 gives 72.5, which becomes 72, and
            // Utils.calculateInSampleSize picks the sample factor from the bounds and that size.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(finalBuffer, 0, finalBuffer.length, option);
            int size = (int) (36 * appContext.getResources().getDisplayMetrics().density + 0.5f);
            option.inSampleSize = Utils.calculateInSampleSize(option, size, size);
            option.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel and has no alpha channel.
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            d = new BitmapDrawable(BitmapFactory.decodeByteArray(finalBuffer, 0, finalBuffer.length, option));
            is.close();
            bos.close();
            cis.close();
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException
                | IOException | NoSuchPaddingException | InvalidKeyException e) {
            // Caching the placeholder keeps later calls for this code from retrying until a style
            // change clears the caches.
            d = new PlaceholderDrawable();
        } finally {
            // Also closes the streams when an exception skipped the close calls above.
            closeQuietly(cis);
            closeQuietly(is);
        }
        if (cacheMap != null) {
            cacheMap.put(code, d);
        }

        if (d instanceof PlaceholderDrawable) {
            return null;
        } else {
            return d.mutate().getConstantState().newDrawable();
        }
    }

    /**
     * Changing kbd_emoji_style clears all seven caches and reloads the categories and the map. A
     * version key change only updates its field; the caches and categories stay unchanged until
     * the style key changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("kbd_emoji_style".equals(key)) {
            android7Cache.clear();
            twitterCache.clear();
            oneCache.clear();
            puppyCache.clear();
            emojidexCache.clear();
            extraCacheF.clear();
            extraCacheG.clear();
            loadEmojiCategories();
            buildLookupMap();
        }
        if ("kbd_emoji_twitter_style_version".equals(key)) {
            twitterStyleVersion = sharedPreferences.getInt("kbd_emoji_twitter_style_version", 0);
        }
        if ("kbd_emoji_one_style_version".equals(key)) {
            oneStyleVersion = sharedPreferences.getInt("kbd_emoji_one_style_version", 0);
        }
    }

    private HashMap<String, Drawable> android7Cache = new HashMap<>();

    private HashMap<String, Drawable> twitterCache = new HashMap<>();

    private HashMap<String, Drawable> oneCache = new HashMap<>();

    private HashMap<String, Drawable> extraCacheF = new HashMap<>();

    private HashMap<String, Drawable> extraCacheG = new HashMap<>();

    private HashMap<String, Drawable> puppyCache = new HashMap<>();

    private HashMap<String, Drawable> emojidexCache = new HashMap<>();

    /**
     * Cached marker for an emoji whose image could not be loaded.
     */
    final class PlaceholderDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            // Nothing
        }

        @Override
        public void setAlpha(int alpha) {
            // Nothing
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Nothing
        }

        @Override
        public int getOpacity() {
            // This drawable is never returned to callers, since getEmojiDrawable maps it to null.
            return PixelFormat.UNKNOWN;
        }
    }

    /**
     * Close errors are swallowed so the finally block in getEmojiDrawable cannot throw.
     */
    private static void closeQuietly(InputStream s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // Nothing
            }
        }
    }

    /**
     * Returns the lowercase MD5 hex of uid, code and the native key concatenated in that order and
     * encoded with the default charset.
     */
    public static String computeMd5Key(String uid, String code) {
        return md5Hex((uid + code + getEmojiCipherKeyFromJNI()).getBytes());
    }

    private static String md5Hex(byte[] bytes) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] line = md.digest();
            StringBuffer sb = new StringBuffer(line.length * 2);
            if (line != null) {
                for (int i = 0; i < line.length; i++) {
                    int ch = line[i];
                    // This turns the signed byte into 0–255, and an odd-length hex string gets a
                    // leading zero; for example, -1 becomes 255 and "ff", and 10 becomes "a" and
                    // then "0a". The result is always 32 characters, or null if the digest fails.
                    if (ch < 0) ch += 256;
                    String sx = Integer.toHexString(ch);
                    if (sx.length() % 2 == 1) sx = "0" + sx;
                    sb.append(sx);
                }
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String uniqueId = null;

    /**
     * Generates a random UUID the first time it is needed, keeps it in its own preferences file,
     * and caches it in a static field. The method is synchronized so that two threads cannot
     * create different ids; because of the static cache, the asynchronous apply does not affect
     * later calls in this process.
     */
    public synchronized static String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                editor.apply();
            }
        }
        return uniqueId;
    }
}
