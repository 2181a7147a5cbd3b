package com.android.inputmethod.latin.kkuirearch.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The drop-down list of translation target languages in the language dialog.
 * It shows the given list at the given width and as tall as its content.
 */
public class DropDownPopupWindow extends PopupWindow {

    public DropDownPopupWindow(View contentView, int width) {
        super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
