/*
 * Supplies Glide's disk-cache factory with the application's already-built cache field, rather
 * than creating a new cache on each build call.
 */
package com.brinefen.keyboard;

import com.bumptech.glide.load.engine.cache.DiskCache;

class BuilderProvider implements DiskCache.Factory {
    final KeyboardApplication application;

    BuilderProvider(KeyboardApplication application) {
        this.application = application;
    }

    @Override
    public DiskCache build() {
        return application.cache;
    }
}
