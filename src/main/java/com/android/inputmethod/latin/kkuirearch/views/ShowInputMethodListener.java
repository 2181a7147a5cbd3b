/*
 * One-method callback contract; implementers decide what onShowCurrentInputMethod does when it is
 * invoked.
 */
package com.android.inputmethod.latin.kkuirearch.views;

public interface ShowInputMethodListener {

    void onShowCurrentInputMethod();

}
