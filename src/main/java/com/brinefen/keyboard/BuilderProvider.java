package com.brinefen.keyboard;

import c0005.c0003.c0001.b.c0009.e.p001;

/**
 * Returns the application's shared cache, which is null if requested before onCreate assigns it.
 */
class BuilderProvider implements p001.p001_2 {
    final KeyboardApplication application;

    BuilderProvider(KeyboardApplication application) {
        this.application = application;
    }

    @Override
    public p001 build() {
        return application.cache;
    }
}
