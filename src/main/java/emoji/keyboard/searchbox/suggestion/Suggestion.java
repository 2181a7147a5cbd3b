package emoji.keyboard.searchbox.suggestion;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import emoji.keyboard.searchbox.Config;

/**
 * A source of search suggestions (messages, music, contacts...), with its name, label and icon,
 * and the component that opens what it finds.
 */
public interface Suggestion {

    String getName();

    String getKey();

    String getLogName();

    CharSequence getLabel();

    CharSequence getHint();

    Drawable getSourceIcon();

    Uri getSourceIconUri();

    int getSourceIconResource();

    ComponentName getIntentComponent();

    String getDefaultIntentAction();

    String getSuggestPackage();

    int getVersionCode();

    boolean isVersionCodeCompatible(int versionCode);

    boolean canRead();

    boolean voiceSearchEnabled();

    Intent createVoiceSearchIntent(Bundle appData);

    Intent createVoiceWebSearchIntent(Bundle appData);

    boolean queryAfterZeroResults();

    boolean includeInAllSources();

    int getMaxShortcuts(Config config);

    /**
     * The source this one stands for; a plain source is its own root.
     */
    Suggestion getRoot();

    SourceResult getSuggestions(String query, int limit);

    SuggestionCursor getSuggestions(String query, int limit, boolean onlySource);

    SuggestionCursor refreshShortcut(String shortcutId, String extraData);
}
