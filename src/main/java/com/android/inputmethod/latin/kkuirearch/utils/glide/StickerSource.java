/*
 * A model value that names an installed package and a file inside its assets, with folder and
 * fileName joined by the file separator into assetPath.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import java.io.File;

public class StickerSource {
    public String packageName;
    public String assetPath;

    public StickerSource(String packageName, String folder, String fileName) {
        this.packageName = packageName;
        this.assetPath = folder + File.separator + fileName;
    }
}
