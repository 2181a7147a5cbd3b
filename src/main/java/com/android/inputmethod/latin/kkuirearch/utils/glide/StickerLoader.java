package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.bumptech.glide.load.b.b.d;
import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

/**
 * Every request gets a fresh AssetStreamFetcher for the whole asset.
 */
final class StickerLoader implements d<StickerSource> {
    private Context context;

    public StickerLoader(Context context) {
        // Keeps the application context so fetchers do not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public final com.bumptech.glide.load.a.c<InputStream> a(StickerSource stickerSource, int width, int height) {
        // Width and height are ignored; the asset is always opened at full size.
        return new AssetStreamFetcher(context, stickerSource);
    }

    public static final class StickerLoaderFactory implements m<StickerSource, InputStream> {
        @Override
        public final l<StickerSource, InputStream> a(Context context, com.bumptech.glide.load.b.c factories) {
            // The factories argument is not used.
            return new StickerLoader(context);
        }
    }
}
