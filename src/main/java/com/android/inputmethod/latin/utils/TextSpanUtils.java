/*
 * Joins the first two char sequences and carries their SuggestionSpans onto the joined text at
 * shifted offsets. A plain String is returned when neither input is Spanned.
 */
package com.android.inputmethod.latin.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.SuggestionSpan;

public final class TextSpanUtils {

	private static void copySuggestionSpans(final Spanned source,
			final int end, final Spannable dest, final int destStart) {
		// getSpans returns the suggestion spans that overlap [0, end]; a start below 0 or an end
		// past end is clamped before the span is shifted by destStart.
		final Object[] suggestionSpanArray = source.getSpans(0, end,
				SuggestionSpan.class);
		for (int i = 0; i < suggestionSpanArray.length; ++i) {
			final int spanFlags = source.getSpanFlags(suggestionSpanArray[i]);
			// Paragraph spans are dropped; all other spans are copied.
			if ((spanFlags & Spanned.SPAN_POINT_MARK_MASK) != Spanned.SPAN_PARAGRAPH) {
				int spanStart = source.getSpanStart(suggestionSpanArray[i]);
				if (spanStart < 0)
					spanStart = 0;
				int spanEnd = source.getSpanEnd(suggestionSpanArray[i]);
				if (spanEnd > end)
					spanEnd = end;
				dest.setSpan(suggestionSpanArray[i], spanStart
						+ destStart, spanEnd + destStart, spanFlags);
			}
		}
	}

	public static CharSequence concat(final CharSequence... textArray) {
		// Only the first two sequences are joined.
		final int N = 2;

		boolean isThereAnySpannedText = false;
		for (int i = 0; i < N; ++i) {
			if (textArray[i] instanceof Spanned) {
				isThereAnySpannedText = true;
				break;
			}
		}

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < N; ++i) {
			sb.append(textArray[i]);
		}

		if (!isThereAnySpannedText) {
			return sb.toString();
		}

		final SpannableString ss = new SpannableString(sb);
		// pos is the offset of the current input in the joined text; e.g. joining "ab" with a
		// Spanned "cde" whose span covers 0..3 puts that span at 2..5.
		int pos = 0;
		for (int i = 0; i < N; ++i) {
			final int length = textArray[i].length();
			if (textArray[i] instanceof Spanned) {
				final Spanned spanned = (Spanned) textArray[i];
				copySuggestionSpans(spanned, length, ss, pos);
			}
			pos += length;
		}
		return new SpannedString(ss);
	}

}
