/*
 * Presents a single wrapped source as a search corpus, with contacts label and description strings
 * and the name "sms". The label, description and icon all come from resources through the context.
 * Whether the corpus joins the combined search is decided by the wrapped source. Both query
 * methods pass straight through to SingleSourceCorpus.querySuggestions.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.Config;
import emoji.keyboard.searchbox.SingleSourceCorpus;
import emoji.keyboard.searchbox.suggestion.CorpusResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionCursor;

public final class ContactsSource extends SingleSourceCorpus
{

    public ContactsSource(Context context, Config config, Suggestion suggestion)
    {
        super(context, config, suggestion);
    }

    @Override
    public final CharSequence getLabel()
    {
        return getContext().getText(R.string.corpus_label_contacts);
    }

    @Override
    public final Drawable getCorpusIcon()
    {
        return getContext().getResources().getDrawable(R.drawable.corpus_icon_apps);
    }

    @Override
    public final CharSequence getDescription()
    {
        return getContext().getText(R.string.corpus_description_contacts);
    }

    @Override
    public final boolean includeInAll()
    {
        // With no wrapped source, the corpus is kept out of the combined search.
        if (source != null)
        {
            return source.includeInAllSources();
        } else
        {
            return false;
        }
    }

    @Override
    public final String getName()
    {
        return "sms";
    }

    @Override
    public final CorpusResult querySuggestions(String userQuery, int limit, boolean onlySource)
    {
        return super.querySuggestions(userQuery, limit, onlySource);
    }

    @Override
    public final SuggestionCursor getSuggestions(String userQuery, int limit, boolean onlySource)
    {
        // The CorpusResult is returned as a SuggestionCursor, so both query methods give the same
        // object for the same arguments.
        return super.querySuggestions(userQuery, limit, onlySource);
    }
}
