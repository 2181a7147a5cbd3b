package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;
import android.view.View;

/**
 * What a builder has collected for a material dialog: texts, colors, the custom view and the
 * button behaviour. A color of 0 keeps the layout's color.
 */
abstract class DialogSpec {
    final Context context;
    CharSequence title;
    int titleColor;
    CharSequence content;
    int contentColor;
    View customView;
    int customLayoutId;
    CharSequence positiveText;
    CharSequence negativeText;
    CharSequence neutralText;
    int positiveColor;
    int negativeColor;
    boolean autoDismiss = true;
    boolean cancelable = true;

    DialogSpec(Context context) {
        this.context = context;
    }

    final int color(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /** Dark title and content text, and accent-colored buttons. */
    final void defaultStyle() {
        titleColor = 0xDE000000;
        contentColor = 0x8A000000;
        int accent = color(com.brinefen.keyboard.R.color.accent_color);
        positiveColor = accent;
        negativeColor = accent;
    }
}
