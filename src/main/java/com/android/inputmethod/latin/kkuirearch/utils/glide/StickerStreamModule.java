/*
 * A Glide module that registers the sticker loader factory so Glide can load StickerSource models
 * as InputStreams. It leaves the builder options unchanged. Without this registration Glide has no
 * loader for StickerSource.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class StickerStreamModule implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        glide.register(StickerSource.class, InputStream.class, new StickerLoader.StickerLoaderFactory());
    }
}
