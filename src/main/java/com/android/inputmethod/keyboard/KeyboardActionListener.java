package com.android.inputmethod.keyboard;

/**
 * Receives the keys and text that the keyboard panels send. A tap is sent as onPressKey,
 * onCodeInput and onReleaseKey, in that order; -1 stands for a missing coordinate.
 */
public interface KeyboardActionListener {
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    void onCodeInput(int primaryCode, int x, int y);

    void onTextInput(String text);

    /**
     * Does nothing, so that a panel can send keys before a real listener is set.
     */
    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y) {
        }

        @Override
        public void onTextInput(String text) {
        }
    };
}
