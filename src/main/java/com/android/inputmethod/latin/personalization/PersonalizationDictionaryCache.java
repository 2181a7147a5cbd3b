/*
 * Static per-locale caches for three dictionary types. Each map holds soft references, so the
 * garbage collector may reclaim an instance that nothing else holds. Each getter locks its own
 * map, returns the cached instance if it is still alive, and otherwise creates a new one and
 * stores it under the locale. Only user dictionaries are acquired on a cache hit. evictAll
 * releases each live user dictionary but leaves every entry in place.
 */
package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches dictionary instances per locale through soft references.
 */
public class PersonalizationDictionaryCache {
	private static final String logTag = "d";

	/**
	 * Cache of user dictionaries.
	 *
	 * <p>Guarded by synchronizing on the map itself.
	 */
	private static final ConcurrentHashMap<String, SoftReference<UserDictionary>> dictionaryCache = new ConcurrentHashMap<String, SoftReference<UserDictionary>>();
	private static final ConcurrentHashMap<String, SoftReference<PersonalDictionaryFile>> fileCache = new ConcurrentHashMap<String, SoftReference<PersonalDictionaryFile>>();

	private static final ConcurrentHashMap<String, SoftReference<JavaPredictionDictionary>> predictionCache = new ConcurrentHashMap<String, SoftReference<JavaPredictionDictionary>>();

	/**
	 * Returns the cached user dictionary for the locale, acquiring it, or creates and caches a new one.
	 */
	public static UserDictionary getDictionary(final Context context, final String localeStr,
			final SharedPreferences prefs) {
		synchronized (dictionaryCache) {
			// A reference that the collector has cleared falls through to creation, which replaces
			// the stale entry under the same key.
			if (dictionaryCache.containsKey(localeStr)) {
				SoftReference<UserDictionary> softRefDictionary = dictionaryCache.get(localeStr);
				UserDictionary dictionary = softRefDictionary == null ? null : softRefDictionary.get();
				if (dictionary != null) {
					// acquire runs only on a cache hit. A newly created dictionary is returned
					// here without an acquire call.
					dictionary.acquire();
					return dictionary;
				}
			}

			// Create a new dictionary object.
			final UserDictionary dictionary = new UserDictionary(context, localeStr, prefs);

			// Cache this object.
			dictionaryCache.put(localeStr, new SoftReference<UserDictionary>(dictionary));

			return dictionary;
		}
	}

	/**
	 * This runs without taking the map lock. ConcurrentHashMap iteration is weakly consistent and
	 * does not throw if the map changes meanwhile. Entries stay in the map, so a later
	 * getDictionary can return the same object and acquire it again.
	 */
	public static void evictAll() {
		for (Map.Entry<String, SoftReference<UserDictionary>> entry : dictionaryCache.entrySet()) {
			if (entry.getValue() == null)
				continue;
			UserDictionary dictionary = entry.getValue().get();
			if (dictionary != null) {
				dictionary.release();
			}
		}
	}

	public static PersonalDictionaryFile getFileDictionary(final Context context, final String localeStr) {
		synchronized (fileCache) {
			if (fileCache.containsKey(localeStr)) {
				SoftReference<PersonalDictionaryFile> softRefDictionary = fileCache.get(localeStr);
				PersonalDictionaryFile dictionary = softRefDictionary == null ? null : softRefDictionary.get();
				// File dictionaries are returned on a hit without any acquire, unlike user
				// dictionaries.
				if (dictionary != null) {
					return dictionary;
				}
			}

			// Create a new dictionary object.
			final PersonalDictionaryFile dictionary = new PersonalDictionaryFile(context, localeStr);

			// Cache this object.
			fileCache.put(localeStr, new SoftReference<PersonalDictionaryFile>(dictionary));

			return dictionary;
		}
	}

	public static JavaPredictionDictionary getPredictionDictionary(final Context context, final String localeStr,
			final SharedPreferences prefs) {
		synchronized (predictionCache) {
			if (predictionCache.containsKey(localeStr)) {
				SoftReference<JavaPredictionDictionary> softRefDictionary = predictionCache.get(localeStr);
				JavaPredictionDictionary dictionary = softRefDictionary == null ? null : softRefDictionary.get();
				// Prediction dictionaries are also returned on a hit without any acquire.
				if (dictionary != null) {
					return dictionary;
				}
			}

			// Create a new dictionary object.
			final JavaPredictionDictionary dictionary = new JavaPredictionDictionary(context, localeStr, prefs);

			// Cache this object.
			predictionCache.put(localeStr, new SoftReference<JavaPredictionDictionary>(dictionary));

			return dictionary;
		}
	}
}
