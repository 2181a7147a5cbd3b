/*
 * A Glide model loader that turns a StickerSource into a DataFetcher producing an InputStream. The
 * nested factory creates a new loader on each build call. Each fetch request gets a fresh
 * AssetStreamFetcher, so fetchers never share stream state.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

final class StickerLoader implements StreamModelLoader<StickerSource> {
    private Context context;

    public StickerLoader(Context context) {
        // It keeps the application context rather than the caller's, so a long-lived loader does
        // not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public final DataFetcher<InputStream> getResourceFetcher(StickerSource stickerSource, int width, int height) {
        // Width and height are not used, so the same asset stream is returned for every requested
        // size.
        return new AssetStreamFetcher(context, stickerSource);
    }

    public static final class StickerLoaderFactory implements ModelLoaderFactory<StickerSource, InputStream> {
        @Override
        public final ModelLoader<StickerSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new StickerLoader(context);
        }

        @Override
        public final void teardown() {
        }
    }
}
