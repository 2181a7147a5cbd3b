/*
 * Supplies Glide with an InputStream read from the assets of another installed package, using the
 * package name and asset path carried by a StickerSource. loadData opens the stream and keeps it
 * in a field so that cleanup can close it afterwards. getId joins the package name and path into
 * the key that identifies the data. When the package or the asset cannot be found, loadData
 * returns null instead of throwing.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * 通过 {@link android.content.Context#getAssets()} 来获取到资源图片的 {@link InputStream} 以供 glide 使用
 *
 * @see android.content.res.AssetManager#open(String)
 */
public class AssetStreamFetcher implements DataFetcher<InputStream> {
    private static final String TAG = "a";
    private Context context;
    private String packageName;
    private String assetPath;
    private InputStream stream;

    public AssetStreamFetcher(Context context, StickerSource stickerSource) {
        this(context, stickerSource.packageName, stickerSource.assetPath);
    }

    private AssetStreamFetcher(Context context, String packageName, String assetPath) {
        this.context = context;
        this.packageName = packageName;
        this.assetPath = assetPath;
    }

    // 在此关闭 {@link InputStream} 以及清除资源
    @Override
    public final void cleanup() {
        // The field can be null because loadData stores null when opening failed. The finally
        // block resets it, so a second cleanup call does nothing.
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.stream = null;
            }
        }
    }

    @Override
    public final String getId() {
        // Two sources with the same package and path produce the same id, so they share cached
        // data. For example, "pkg" and "stickers/a.png" give "pkg:stickers/a.png".
        return packageName + ":" + assetPath;
    }

    private static InputStream openAssetStream(Context context, String packageName, String path) {
        InputStream inputStream = null;
        try {
            // A context for the other package is needed because that package's assets are not
            // reachable through this app's own AssetManager.
            Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                inputStream = packageContext.getAssets().open(path);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "given package name cannot be found!");
        } catch (IOException ex) {
            // this exception would be throw when asset resource not found
        }
        // This is null when either exception was caught, so callers get null rather than an
        // exception for a missing package or a missing asset.
        return inputStream;
    }

    @Override
    public final InputStream loadData(Priority priority) throws Exception {
        InputStream inputStream = openAssetStream(this.context, this.packageName, this.assetPath);
        // Keeps the stream so that cleanup() can close it later.
        this.stream = inputStream;
        return this.stream;
    }

    // 取消加载：无操作
    @Override
    public final void cancel() {
    }
}
