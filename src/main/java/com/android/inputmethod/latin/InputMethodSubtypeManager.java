package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Gives the subtype the user has picked for this keyboard. It knows nothing until init has run.
 */
public final class InputMethodSubtypeManager {
    private static final InputMethodSubtypeManager INSTANCE = new InputMethodSubtypeManager();

    private InputMethodManager imm;

    private InputMethodSubtypeManager() {
    }

    public static InputMethodSubtypeManager getInstance() {
        return INSTANCE;
    }

    public static void init(final Context context) {
        INSTANCE.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Null before init or when no subtype is current.
     */
    public InputMethodSubtype getCurrentSubtype() {
        return imm == null ? null : imm.getCurrentInputMethodSubtype();
    }
}
