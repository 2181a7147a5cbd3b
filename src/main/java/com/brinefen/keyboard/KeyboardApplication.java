/*
 * Process-wide application object for the keyboard. onCreate stores the singleton, registers with
 * the process lifecycle to track foreground state, chooses a data directory, and builds a disk
 * cache that BuilderProvider hands to Glide. It then initializes Firebase and the helper
 * subsystems in a fixed sequence, ending with a theme preference migration. The search box manager
 * is created lazily under this object's lock and closed under the same lock in onTerminate.
 */
package com.brinefen.keyboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import c0005.c0001.c0002.c0001.p002;
import c0005.c0001.c0002.c0001.p003;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.GlideBuilder;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.google.firebase.FirebaseApp;
import com.brinefen.keyboard.Util.AppInitializer;
import com.brinefen.keyboard.Util.DirectoryUtil;
import com.brinefen.keyboard.Util.ResourceArrayUtil;
import com.brinefen.keyboard.Util.ServiceStarter;
import com.brinefen.keyboard.Util.StickerHelper;
import com.brinefen.keyboard.Util.ThemeConstants;
import com.brinefen.keyboard.Util.Utils;
import com.brinefen.keyboard.Util.firebase.core.FirebaseManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import emoji.keyboard.searchbox.SearchBoxManager;

import java.io.File;
import java.util.HashMap;

public class KeyboardApplication extends MultiDexApplication implements LifecycleObserver {
    /**
     * Set in onCreate after super.onCreate, so getInstance returns null to anything that runs
     * earlier.
     */
    private static KeyboardApplication instance;

    /**
     * Starts false and stays false until the first ON_START event arrives.
     */
    private boolean inForeground = false;
    private SearchBoxManager searchBox;
    /**
     * Absolute path chosen in onCreate; it stays null until then.
     */
    public static String dataDir = null;

    /**
     * Package-private so BuilderProvider can return it; it is assigned in onCreate before that
     * factory is created.
     */
    DiskCache cache;

    public KeyboardApplication() {
        new HashMap<>();
    }

    public static KeyboardApplication getInstance() {
        return instance;
    }

    private void initCallbacks() {
        p003.j().c(this, new p002() {
            @Override
            public void a() {
            }
        });

        p003.j().e(false);
    }

    private void initUtilities() {
        AppInitializer.setupStorage(instance);
    }

    private void migrateThemePreferences() {
        // An empty value means there is nothing to migrate. A package missing from the mapping is
        // left in place untouched. For example, a stored package that maps to 3 becomes
        // keyboard_theme_id "3", and the package key is cleared so the next launch skips this
        // step.
        String legacyThemePack = PreferenceManager.getDefaultSharedPreferences(this).getString("keyboard_theme_pkg", "");
        if (!TextUtils.isEmpty(legacyThemePack)) {
            if (ThemeConstants.THEME_PACKAGE_IDS.containsKey(legacyThemePack)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                        "keyboard_theme_id", String.valueOf(ThemeConstants.THEME_PACKAGE_IDS.get(legacyThemePack))).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                        "keyboard_theme_pkg", "").apply();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Both multidex variants are installed right after super so that classes in secondary dex
        // files can load before onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    protected SearchBoxManager createSearchBox() {
        // Setup SearchBox
        SearchBoxManager searchBox = new SearchBoxManager(this);
        return searchBox;
    }

    /**
     * Synchronized on the same monitor as onTerminate's block, so a close cannot interleave with a
     * lazy creation.
     */
    public synchronized SearchBoxManager getSearchBox() {
        // Setup SearchBox
        if (searchBox == null) {
            searchBox = createSearchBox();
        }
        return searchBox;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        inForeground = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        synchronized (this) {
            // The manager is null if nothing ever called getSearchBox.
            if (searchBox != null) {
                searchBox.close();
            }
        }
        super.onTerminate();
    }

    private void initPlaceholder() {
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/brinefen/keyboard/KeyboardApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // getExternalFilesDir returns null when shared storage is unavailable, so the fallback
        // directory keeps dataDir non-null.
        File extFile = getExternalFilesDir("EmojiKeyboard");
        if (extFile == null)
            extFile = DirectoryUtil.getFallbackDir();
        dataDir = extFile.getAbsolutePath();
        Utils.q(this);
        File cacheFile = new File(ThemeConstants.CACHE_DIR);

        // The directory must exist before DiskLruCacheWrapper.get opens it; the second argument is
        // 100 * 1024 * 1024 = 104,857,600.
        cacheFile.mkdirs();
        cache = DiskLruCacheWrapper.get(cacheFile, 100 * 1024 * 1024);

        // The factory returns the cache field, so the cache must already be assigned at this
        // point.
        new GlideBuilder(this).setDiskCache(new BuilderProvider(this));
        FirebaseApp.initializeApp(this);

        // The Firebase manager is initialized only when initializeApp registered at least one app.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseManager.getInstance().init();
        }
        initCallbacks();
        AudioAndHapticFeedbackManager.init(instance);
        ResourceArrayUtil.loadResources();
        StickerHelper.init(instance);
        initUtilities();
        initPlaceholder();
        AppInitializer.setupAnalytics(instance);
        ServiceStarter.start(this);
        AppInitializer.setupLogging(this);
        // Runs last, after the storage and theme helpers above have been set up.
        migrateThemePreferences();
    }
}
