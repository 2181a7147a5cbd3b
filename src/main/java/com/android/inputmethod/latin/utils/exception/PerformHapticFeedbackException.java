/*
 * Checked exception that carries only the message it was built with.
 */
package com.android.inputmethod.latin.utils.exception;

@SuppressWarnings("serial")
public class PerformHapticFeedbackException extends Exception {
	public PerformHapticFeedbackException(String message) {
		super(message);
	}
}
