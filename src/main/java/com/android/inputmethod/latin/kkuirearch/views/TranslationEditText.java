/*
 * Extends EditText so that every input connection is built from one private, lazily created
 * EditorInfo instead of the one the framework passes in. outAttrs is left as received, and the
 * private instance is reused across calls.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class TranslationEditText extends EditText {

    private EditorInfo editorInfo;

    public TranslationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the instance on the first call and returns the same one afterward.
     */
    private EditorInfo getEditorInfo() {

        if (editorInfo == null) {
            editorInfo = new EditorInfo();
        }

        return editorInfo;

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        if (editorInfo == null) {
            editorInfo = getEditorInfo();
        }
        return super.onCreateInputConnection(editorInfo);
    }

}
