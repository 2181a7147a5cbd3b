/*
 * Holds a list of SMS entries for one query and serves them both as a source result and as a
 * suggestion cursor. A position index walks the list, and each getter reads the entry at that
 * index. Once the index is past the end, the getters fall back to null or a fixed value. The first
 * moveToNext stays at index 0 and later calls advance, so a while (moveToNext()) loop visits each
 * entry once. The intent component and the source come from the Suggestion given at construction.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.ComponentName;
import android.net.Uri;

import emoji.keyboard.searchbox.suggestion.SourceResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionCursor;
import emoji.keyboard.searchbox.suggestion.SuggestionExtras;

import java.util.Collection;
import java.util.List;

public class SmsResultCursor
    implements SourceResult, SuggestionCursor
{

    /**
     * The list is stored by reference, so close also empties the list the caller passed in.
     */
    public SmsResultCursor(Suggestion suggestion, String userQuery, List<SmsEntry> list)
    {
        position = 0;
        source = suggestion;
        query = userQuery;
        entries = list;
    }

    @Override
    public final String getUserQuery()
    {
        return query;
    }

    /**
     * Marks the cursor as started, so a following moveToNext advances from here; for example,
     * moveTo(2) then moveToNext lands on 3. A position past the end makes the entry getters use
     * their fallbacks.
     */
    @Override
    public final void moveTo(int newPosition)
    {
        started = true;
        position = newPosition;
    }

    @Override
    public final Suggestion getSource()
    {
        return source;
    }

    @Override
    public final String getSuggestionFormat()
    {
        return null;
    }

    @Override
    public void close()
    {
        // After clearing, getCount is 0 and every entry-based getter returns its fallback value.
        entries.clear();
    }

    @Override
    public final String getSuggestionText2Url()
    {
        return null;
    }

    @Override
    public final String getSuggestionIcon2()
    {
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            return smsentry.typeIcon;
        } else
        {
            return null;
        }
    }

    @Override
    public final String getSuggestionIcon1()
    {
        String icon;
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            icon = smsentry.photoUri;
        } else
        {
            icon = null;
        }
        // Uses the contact photo URI when there is one; otherwise, including past the end, it
        // returns a fixed numeric string as the default icon.
        if (icon == null)
        {
            return "2131231527";
        } else
        {
            return icon;
        }
    }

    @Override
    public final String getSuggestionIntentAction()
    {
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            return smsentry.intentAction;
        } else
        {
            return null;
        }
    }

    @Override
    public final ComponentName getSuggestionIntentComponent()
    {
        return source.getIntentComponent();
    }

    @Override
    public final String getSuggestionIntentDataString()
    {
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            // The address becomes an smsto: URI, so address 5551234 gives smsto:5551234. Parsing
            // and converting back to a string leaves that text unchanged.
            return Uri.parse((new StringBuilder("smsto:")).append(smsentry.address).toString()).toString();
        } else
        {
            return null;
        }
    }

    @Override
    public final String getSuggestionIntentExtraData()
    {
        return null;
    }

    @Override
    public final String getShortcutId()
    {
        return null;
    }

    @Override
    public final String getSuggestionQuery()
    {
        return query;
    }

    @Override
    public final Suggestion getSuggestionSource()
    {
        return source;
    }

    @Override
    public final String getSuggestionText1()
    {
        // Prefers the contact display name and falls back to the raw address, so a sender not in
        // contacts shows as its number.
        String text = null;
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            text = smsentry.displayName;
            if (text == null)
            {
                text = currentEntry().address;
            }
        }
        return text;
    }

    @Override
    public final String getSuggestionText2()
    {
        SmsEntry smsentry = currentEntry();
        if (smsentry != null)
        {
            return smsentry.body;
        } else
        {
            return null;
        }
    }

    @Override
    public final String getSuggestionLogType()
    {
        return null;
    }

    @Override
    public final boolean isSpinnerWhileRefreshing()
    {
        return false;
    }

    @Override
    public final boolean isSuggestionShortcut()
    {
        return false;
    }

    @Override
    public final boolean isWebSearchSuggestion()
    {
        return false;
    }

    @Override
    public final boolean isHistorySuggestion()
    {
        return false;
    }

    @Override
    public final SuggestionExtras getExtras()
    {
        return null;
    }

    @Override
    public final Collection<String> getExtraColumns()
    {
        return null;
    }

    @Override
    public final int getCount()
    {
        return entries.size();
    }

    @Override
    public final boolean moveToNext()
    {
        // The started flag keeps the first call at position 0. With 2 entries, successive calls
        // return true at 0, true at 1, then false at 2.
        if (started)
        {
            position++;
        }
        started = true;
        return position < entries.size();
    }

    @Override
    public final int getPosition()
    {
        return position;
    }

    /**
     * Returns null once the position reaches the list size, and each entry getter relies on that
     * to choose its fallback.
     */
    private SmsEntry currentEntry()
    {
        if (position < entries.size())
        {
            return entries.get(position);
        } else
        {
            return null;
        }
    }

    private static final String TAG = "b";
    private final List<SmsEntry> entries;
    private final String query;
    private int position;
    private boolean started;
    private final Suggestion source;
}
