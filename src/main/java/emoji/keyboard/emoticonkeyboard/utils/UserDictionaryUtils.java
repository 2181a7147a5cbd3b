package emoji.keyboard.emoticonkeyboard.utils;

import android.content.Context;
import android.provider.UserDictionary;

import java.util.Locale;

public final class UserDictionaryUtils {
    /** The frequency the system gives words the user adds. */
    private static final int USER_WORD_FREQUENCY = 250;

    private UserDictionaryUtils() {
    }

    /** Adds a word, with an optional shortcut, to the system's user dictionary. */
    public static void addWord(Context context, String word, String shortcut, Locale locale) {
        UserDictionary.Words.addWord(context, word, USER_WORD_FREQUENCY, shortcut, locale);
    }
}
