package com.android.inputmethod.latin.settings;

/**
 * Where the keyboard's own background pictures are kept: one for the keys area and one for the
 * suggestion strip, in the keyboard's wallpaper folder.
 */
public final class BackgroundImagePaths {
    public static final String imageDir = KeyToneSettings.WALLPAPER_DIR;
    public static final String keyboardImagePath = imageDir + "keyboard_bg.png";
    public static final String stripImagePath = imageDir + "strip_bg.png";

    private BackgroundImagePaths() {
    }
}
