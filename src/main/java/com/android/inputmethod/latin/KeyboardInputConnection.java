/*
 * Holds the service rather than a connection, so each method fetches the connection at call time
 * and none survives between calls. A beginBatchEdit must be matched by endBatchEdit; if the
 * connection is gone when the end comes, this class does not close the batch.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * Edits the text field the keyboard is typing into. Each call goes to the service's current
 * input connection and does nothing while there is none.
 */
public final class KeyboardInputConnection {
    /**
     * The editor's connection changes as fields gain focus, so it is not cached.
     */
    private final InputMethodService service;

    public KeyboardInputConnection(final InputMethodService service) {
        this.service = service;
    }

    public void beginBatchEdit() {
        final InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
        }
    }

    /**
     * A newCursorPosition of 1 puts the cursor just after the committed text.
     */
    public void commitText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    /**
     * Replaces any current composing region with text, which stays marked until
     * finishComposingText.
     */
    public void setComposingText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    /**
     * Leaves the composing text in the field as ordinary text.
     */
    public void finishComposingText() {
        final InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public void endBatchEdit() {
        final InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.endBatchEdit();
        }
    }
}
