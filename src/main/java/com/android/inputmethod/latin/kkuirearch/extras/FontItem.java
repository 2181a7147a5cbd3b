package com.android.inputmethod.latin.kkuirearch.extras;

import java.io.Serializable;

/**
 * One tile of the font grid, saved as JSON in the font list file. type is one of
 * FontSettingFragment's GRID_TYPE_* values; path is an asset path inside packageName (built-in and
 * app fonts) or a file path (fonts from a file).
 */
public class FontItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public String name;
    public String path;
    public String packageName;
    public boolean selected;
}
