package com.android.inputmethod.latin.kkuirearch.utils.glide;

import com.bumptech.glide.g_2;

import java.io.InputStream;

/**
 * Pairs StickerSource with InputStream and the factory from StickerLoader.
 */
public class StickerStreamModule implements com.bumptech.glide.e.a_2 {
    @Override
    public final void a(g_2 glide) {
        glide.a(StickerSource.class, InputStream.class, new StickerLoader.StickerLoaderFactory());
    }
}
