/*
 * A strip of three tappable text views. When one is tapped, its label text is typed as-is through
 * the input method. The text colour comes from the suggestion strip style, replaced by the theme
 * package's candidate colour when a theme package is present. It is applied to the three views
 * once inflation finishes. Taps are ignored until a listener is set, and they are handled only
 * when that listener is a LatinIME.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.LatinIME;
import com.brinefen.keyboard.R;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

public class EmailSuggestionView extends LinearLayout implements View.OnClickListener {
    private KeyboardActionListener listener;

    private int textColor;
    private TextView yahooView;
    private TextView gmailView;
    private TextView outlookView;

    public EmailSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public EmailSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                emoji.keyboard.emoticonkeyboard.R.styleable.SuggestionStripView, defStyle, R.style.SuggestionStripView);
        // This reads index 3 of the SuggestionStripView styleable. It falls back to 0, a fully
        // transparent colour, when the attribute is missing.
        textColor = typedArray.getColor(3, 0);
        typedArray.recycle();
        // A theme package overrides the styled colour with its value named candidate_normal.
        if (ThemeResources.hasThemePackage(getContext())){
            textColor = ThemeResources.loadColor(getContext(), ThemeResources.getThemePackage(getContext()), "candidate_normal");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        yahooView = (TextView) findViewById(R.id.tv_yahoo);
        yahooView.setOnClickListener(this);
        yahooView.setTextColor(textColor);

        gmailView = (TextView) findViewById(R.id.tv_gmail);
        gmailView.setOnClickListener(this);
        gmailView.setTextColor(textColor);

        outlookView = (TextView) findViewById(R.id.tv_outlook);
        outlookView.setOnClickListener(this);
        outlookView.setTextColor(textColor);

    }

    @Override
    public void onClick(View view) {
        // The listener is typed as KeyboardActionListener, but text is sent only through the
        // LatinIME cast below, so other listener types get nothing.
        if (listener == null) {
            return;
        }

        if (listener instanceof LatinIME) {
            LatinIME latinIME = (LatinIME) listener;
            int id = view.getId();
            if (id == R.id.tv_gmail) {
                // This sends the view's current label, so changing the layout text changes what is
                // typed.
                latinIME.onTextInput(gmailView.getText().toString());
            } else if (id == R.id.tv_outlook) {
                latinIME.onTextInput(outlookView.getText().toString());
            } else if (id == R.id.tv_yahoo) {
                latinIME.onTextInput(yahooView.getText().toString());
            }
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }
}
