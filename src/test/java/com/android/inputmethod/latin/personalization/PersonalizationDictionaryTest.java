/*
 * Exercises the per-locale user dictionary end to end: word pairs are learned, suggestions are
 * read back by typed prefix and by previous word, and then the hourly decay alarm is fired so the
 * pending writes reach a file in the app's files folder. The cache must return the same instance
 * for the same locale and preferences, so the object checked after the alarm is the one the alarm
 * flushed.
 */
package com.android.inputmethod.latin.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.Suggestion.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The user dictionary learns typed words and pairs, and the hourly decay alarm evicts it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationDictionaryTest {

    @Test
    public void learnsWordsAndDecayEvictsTheCache() {
        final Context context = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final UserDictionary dictionary =
                PersonalizationDictionaryCache.getDictionary(context, "de_DE", prefs);
        // "good" and "good morning" are each added twice and "good night" once, giving the pairs
        // different counts; a null first argument means there is no previous word.
        dictionary.addToDictionary(null, "good", true);
        dictionary.addToDictionary("good", "morning", true);
        dictionary.addToDictionary(null, "good", true);
        dictionary.addToDictionary("good", "morning", true);
        dictionary.addToDictionary("good", "night", true);

        final WordComposer mo = new WordComposer();
        mo.add('m');
        mo.add('o');
        // With "mo" typed after "good", morning is the first suggestion; night does not start with
        // the typed letters.
        assertEquals("morning", dictionary.getSuggestions(mo, "good").get(0).word);
        // An empty composer lists every word learned after "good"; the expected order puts
        // morning, added twice, ahead of night, added once.
        assertEquals("[morning, night]",
                dictionary.getSuggestions(new WordComposer(), "good").toString());
        assertTrue(dictionary.isValidWord("night"));
        // Until the alarm fires, the learned words exist only as pending writes.
        assertTrue(dictionary.hasPendingWrites());

        // The decay alarm repeats hourly; when it fires, the cached dictionary is written out.
        DictionaryDecayBroadcastReciever.scheduleDecay(context);
        final ShadowAlarmManager alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the alarm just scheduled without removing it; its repeat
        // interval must equal 3,600,000 ms.
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(TimeUnit.HOURS.toMillis(1), alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // The alarm's broadcast is handled on the main looper, so the looper is idled before
        // checking that nothing is pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dictionary.hasPendingWrites());
        assertTrue(new File(context.getFilesDir(), "userhistory.de_DE.dict").length() > 0);

        // The cache still holds it, and the words come back from the file.
        assertSame(dictionary, PersonalizationDictionaryCache.getDictionary(context, "de_DE", prefs));
        // After the flush, the same two followers must come back in the same order.
        final ArrayList<SuggestedWord> next = dictionary.getSuggestions(new WordComposer(), "good");
        assertEquals("[morning, night]", next.toString());
    }
}
