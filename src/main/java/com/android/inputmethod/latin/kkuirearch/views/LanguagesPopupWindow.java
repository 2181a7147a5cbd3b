package com.android.inputmethod.latin.kkuirearch.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The drop-down list of source or target languages on the translation page.
 * It shows the given list at the given width and as tall as its content.
 */
public class LanguagesPopupWindow extends PopupWindow {

    public LanguagesPopupWindow(View contentView, int width) {
        super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
