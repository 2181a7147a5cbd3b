/*
 * File-backed personalization dictionary whose path comes from buildFilePath with the name
 * "personalization" and the locale. The constructor loads the file straight away. Even so, the
 * instance always reports itself unusable and never reports pending writes, and clear does
 * nothing.
 */
package com.android.inputmethod.latin.personalization;

import android.content.Context;

import com.android.inputmethod.latin.FileDictionary;

import java.util.ArrayList;

public final class PersonalDictionaryFile extends FileDictionary {

	private final static String NAME = "personalization";

	private final String localeName;

	private final ArrayList<Object> undos = new ArrayList<Object>();

	public PersonalDictionaryFile(Context context, String localeName) {
		super(context, buildFilePath(NAME, localeName), NAME, false);
		this.localeName = localeName;
		load();
	}

	@Override
	public final boolean isUsable() {
		return false;
	}
	
	@Override
	public final void clear() {
	}

	@Override
	public final boolean hasPendingWrites() {
		return false;
	}
}
