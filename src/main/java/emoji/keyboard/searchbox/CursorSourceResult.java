/*
 * Serves one source's suggestions as the rows of a cursor. The paging calls moveTo and moveToNext
 * set the current row. Each suggestion getter reads that row through getString, which tries column
 * names in order. A null cursor acts as an empty result: count and position 0, no rows, null
 * values. close releases the cursor.
 */
package emoji.keyboard.searchbox;

import android.content.ComponentName;
import android.database.Cursor;

import emoji.keyboard.searchbox.suggestion.SourceResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionExtras;

import java.util.Collection;

/**
 * A source's suggestions read from a database cursor. Text and icons come from the standard
 * suggestion columns; a cursor of media rows without them shows its title and artist.
 */
public class CursorSourceResult implements SourceResult {

    private final Suggestion source;
    private final String userQuery;
    /**
     * May be null; every method checks for that before touching it.
     */
    private final Cursor cursor;

    public CursorSourceResult(Suggestion source, String userQuery, Cursor cursor) {
        this.source = source;
        this.userQuery = userQuery;
        this.cursor = cursor;
    }

    /**
     * Returns the value of the first listed column the cursor has, in the current row. For a media
     * cursor without suggest_text_1, getSuggestionText1 finds an index of -1 for it and reads
     * title instead.
     */
    private String getString(String... columns) {
        // A fresh cursor sits before the first row, so callers must move it before any getter
        // returns data.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        for (String column : columns) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                // A present column wins even when its value is SQL NULL; later names are then not
                // tried.
                return cursor.getString(index);
            }
        }
        return null;
    }

    @Override
    public Suggestion getSource() {
        return source;
    }

    @Override
    public String getUserQuery() {
        return userQuery;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getPosition() {
        return cursor == null ? 0 : cursor.getPosition();
    }

    @Override
    public void moveTo(int position) {
        if (cursor != null) {
            // The result of the move is ignored; an out-of-range position leaves the cursor off
            // the rows, and the getters then return null.
            cursor.moveToPosition(position);
        }
    }

    @Override
    public boolean moveToNext() {
        return cursor != null && cursor.moveToNext();
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Suggestion getSuggestionSource() {
        return source;
    }

    @Override
    public String getSuggestionFormat() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_FORMAT);
    }

    @Override
    public String getSuggestionText1() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1, "title");
    }

    @Override
    public String getSuggestionText2() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_TEXT_2, "artist");
    }

    @Override
    public String getSuggestionText2Url() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_TEXT_2_URL);
    }

    @Override
    public String getSuggestionIcon1() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_ICON_1);
    }

    @Override
    public String getSuggestionIcon2() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_ICON_2);
    }

    @Override
    public String getSuggestionIntentAction() {
        String action = getString(android.app.SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
        // Rows without their own action fall back to the source's default.
        return action != null ? action : source.getDefaultIntentAction();
    }

    @Override
    public ComponentName getSuggestionIntentComponent() {
        // The same component serves every row; the cursor is not consulted.
        return source.getIntentComponent();
    }

    @Override
    public String getSuggestionIntentDataString() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_INTENT_DATA);
    }

    @Override
    public String getSuggestionIntentExtraData() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA);
    }

    @Override
    public String getSuggestionQuery() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_QUERY);
    }

    @Override
    public String getShortcutId() {
        return getString(android.app.SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
    }

    @Override
    public String getSuggestionLogType() {
        return null;
    }

    @Override
    public boolean isSpinnerWhileRefreshing() {
        // Only the exact text true counts; "1" or "TRUE" read as false, and so does a missing
        // column.
        return "true".equals(getString(android.app.SearchManager.SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING));
    }

    /**
     * The remaining methods return fixed values and never read the cursor.
     */
    @Override
    public boolean isSuggestionShortcut() {
        return false;
    }

    @Override
    public boolean isWebSearchSuggestion() {
        return false;
    }

    @Override
    public boolean isHistorySuggestion() {
        return false;
    }

    @Override
    public SuggestionExtras getExtras() {
        return null;
    }

    @Override
    public Collection<String> getExtraColumns() {
        return null;
    }
}
