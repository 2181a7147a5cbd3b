/*
 * Shows an application suggestion by reusing the default suggestion view, with the title forced
 * onto one line. Its view type claims only those suggestions whose source name is this package
 * name joined by a slash to the application launcher's class name.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.sources.SourceSuggestion;
import emoji.keyboard.searchbox.sources.apps.ApplicationLauncher;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionItem;

public class ApplicationSuggestionView extends DefaultSuggestionView {
    public static final class ApplicationViewType extends SuggestionViewType {
        public ApplicationViewType(Context context) {
            super("apps", ApplicationSuggestionView.class, R.layout.application_suggestion, context);
        }

        @Override
        public final boolean matches(SuggestionItem suggestionItem) {
            Suggestion suggestion = suggestionItem.getSuggestion();
            if (suggestion instanceof SourceSuggestion) {
                SourceSuggestion sourceSuggestion = (SourceSuggestion) suggestion;
                // The expected name has the form "<package>/<launcher class>"; TextUtils.equals
                // also returns false rather than throwing when the source name is null.
                String stringBuilder = new StringBuilder().append(context.getPackageName()).append("/").append(ApplicationLauncher.class.getName()).toString();
                return TextUtils.equals(stringBuilder, sourceSuggestion.getName());
            }
            return false;
        }
    }

    public ApplicationSuggestionView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public ApplicationSuggestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void bind(SuggestionItem suggestionItem, String userQuery) {
        // The base binding fills the text first, so the single-line and ellipsis settings below
        // apply to the text that was just set.
        super.bind(suggestionItem, userQuery);
        // The title is looked up by id at inflation and may be null if the layout has no text1
        // view.
        if (this.title != null) {
            this.title.setSingleLine(true);
            this.title.setMaxLines(1);
            this.title.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
