/*
 * Base row view for a suggestion. It finds its two text views and two icons after inflation, and
 * on each bind it installs click handling plus long-click handling for shortcut or history items.
 * setListener stores the listener and item id that the handlers pass on when the row is tapped.
 * Setting the subtitle hides it when the text is empty.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.suggestion.SuggestionItem;

public abstract class BaseSuggestionView extends RelativeLayout implements SuggestionView {
    protected ImageView icon1;
    protected ImageView icon2;
    /**
     * Set by setListener and read only when a click happens, so the id in effect at tap time is
     * the one reported.
     */
    long itemId;
    SuggestionListener<?> listener;
    protected TextView subtitle;
    protected TextView title;

    final class ClickHandler implements View.OnClickListener {
        private ClickHandler() {
        }

        @Override
        public final void onClick(View view) {
            if (BaseSuggestionView.this.listener != null) {
                BaseSuggestionView.this.listener.onSuggestionClicked(BaseSuggestionView.this.itemId);
            }
        }
    }

    final class LongClickHandler implements View.OnLongClickListener {
        private LongClickHandler() {
        }

        @Override
        public final boolean onLongClick(View view) {
            if (BaseSuggestionView.this.listener != null) {
                BaseSuggestionView.this.listener.onSuggestionLongClicked(BaseSuggestionView.this.itemId);
            }
            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        }
    }

    public BaseSuggestionView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public BaseSuggestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.title = (TextView) findViewById(R.id.text1);
        this.subtitle = (TextView) findViewById(R.id.text2);
        this.icon1 = (ImageView) findViewById(R.id.icon1);
        this.icon2 = (ImageView) findViewById(R.id.icon2);
    }

    @Override
    public void bind(SuggestionItem suggestionItem, String userQuery) {
        boolean longClickable;
        // A fresh handler is installed on every bind, because the row view may be reused for
        // another item.
        setOnClickListener(new ClickHandler());
        if (suggestionItem.isShortcut() || suggestionItem.isFromHistory()) {
            longClickable = true;
        } else {
            longClickable = false;
        }
        // Other items have long-click turned off and the handler removed, so a reused row cannot
        // keep the long-click behavior of an earlier item.
        if (longClickable) {
            setLongClickable(true);
            setOnLongClickListener(new LongClickHandler());
            return;
        }
        setLongClickable(false);
        setOnLongClickListener(null);
    }

    @Override
    public final void setListener(SuggestionListener<?> suggestionListener, long id) {
        this.listener = suggestionListener;
        this.itemId = id;
    }

    protected void setText1(CharSequence charSequence) {
        // Unlike the subtitle, the title is not null-checked, so the layout must contain the text1
        // view.
        this.title.setText(charSequence);
    }

    protected void setText2(CharSequence charSequence) {
        if (this.subtitle != null) {
            this.subtitle.setText(charSequence);
            if (TextUtils.isEmpty(charSequence)) {
                // 8 is View.GONE, so an empty subtitle takes up no space instead of leaving a
                // blank line.
                this.subtitle.setVisibility(8);
            } else {
                this.subtitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
