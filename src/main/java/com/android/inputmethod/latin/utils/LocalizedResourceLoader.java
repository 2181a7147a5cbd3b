/*
 * Loads a value from Android resources as they read under a chosen locale. getLocalized swaps the
 * shared Configuration's locale, lets the subclass's loadFromResources read, then restores the
 * original locale.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class LocalizedResourceLoader<T> {
	private static final Object LOCK = new Object();

	public final T getLocalized(Resources res, Locale locale) {
		// One static lock for every subclass, so locale swaps made through this method on a shared
		// Resources never interleave.
		synchronized (LOCK) {
			final Configuration conf = res.getConfiguration();
			final Locale originalLocale = conf.locale;
			final boolean needsLocalization = locale != null
					&& !locale.equals(originalLocale);

			try {
				if (needsLocalization) {
					conf.locale = locale;
					res.updateConfiguration(conf, null);
				}
				return loadFromResources(res);
			} finally {
				// Make sure to recover the original configuration if needed.
				if (needsLocalization) {
					conf.locale = originalLocale;
					res.updateConfiguration(conf, null);
				}
			}
		}
	}

	protected abstract T loadFromResources(Resources res);

}
