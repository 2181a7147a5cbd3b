/*
 * Shows a strip of repeat buttons for one emoji and types that emoji as a repeated string through
 * the keyboard listener. After inflation, onFinishInflate binds the four clickable rows and
 * applies the saved emoji style. The first three rows send fixed counts, and the custom row opens
 * or closes a number picker owned by the custom listener. The picker reports back through the
 * NumberInputListener callbacks, which update the count label, and onNumberSent types the chosen
 * count. Every send path compares emojiText with lastText, sends one copy fewer when they match,
 * and then stores what it typed in lastText.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconView;
import com.brinefen.keyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class EmojiSuggestionView extends LinearLayout
        implements View.OnClickListener, EmojiNumberView.NumberInputListener {

    /**
     * The four icon views are bound in onFinishInflate and later recolored by setColor, so
     * setColor must not run before inflation has finished.
     */
    EmojiconView firstEmojiView;
    EmojiconView secondEmojiView;
    EmojiconView thirdEmojiView;
    EmojiconView customEmojiView;
    /**
     * Compared with emojiText on every send. Each send overwrites it with the whole repeated
     * string, so a tap right after a send no longer matches and types the full count.
     */
    String lastText;
    /**
     * The single unit being repeated. It must be non-null before any row is tapped or a number is
     * sent, because each send calls equals on it.
     */
    String emojiText;
    private View row1;
    private View row2;
    private View row3;
    private View customRow;
    private TextView countLabel;
    private KeyboardActionListener keyboardListener;
    private EmojiCustomListener customListener;
    /**
     * Set only when the custom listener is an EmojiContainerView. While it is null, taps on the
     * custom row do nothing.
     */
    private EmojiNumberView numberView;

    public EmojiSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardListener = keyboardActionListener;
    }

    public void setColor(int color) {
        ((TextView) findViewById(R.id.tv1)).setTextColor(color);
        ((TextView) findViewById(R.id.tv2)).setTextColor(color);
        ((TextView) findViewById(R.id.tv3)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_custom)).setTextColor(color);
        firstEmojiView.setTextColor(color);
        secondEmojiView.setTextColor(color);
        thirdEmojiView.setTextColor(color);
        customEmojiView.setTextColor(color);
        // The divider and middle separators get a translucent form of the text color rather than
        // the solid color.
        findViewById(R.id.divider).setBackgroundColor(Utils.getTranslucentColor(color));
        findViewById(R.id.middle).setBackgroundColor(Utils.getTranslucentColor(color));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstEmojiView = (EmojiconView) findViewById(R.id.icon1);
        secondEmojiView = (EmojiconView) findViewById(R.id.icon2);
        thirdEmojiView = (EmojiconView) findViewById(R.id.icon3);
        customEmojiView = (EmojiconView) findViewById(R.id.icon_custom);

        // The style is read once per inflation from the default preferences under
        // "kbd_emoji_style", with "2" as the fallback.
        String emojiStyle = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getString("kbd_emoji_style", "2");

        firstEmojiView.setmEmojiStyle(emojiStyle);
        secondEmojiView.setmEmojiStyle(emojiStyle);
        thirdEmojiView.setmEmojiStyle(emojiStyle);
        customEmojiView.setmEmojiStyle(emojiStyle);

        row1 = findViewById(R.id.ll1);
        row1.setOnClickListener(this);
        row2 = findViewById(R.id.ll2);
        row2.setOnClickListener(this);
        row3 = findViewById(R.id.ll3);
        row3.setOnClickListener(this);
        customRow = findViewById(R.id.ll_custom);
        customRow.setOnClickListener(this);

        // This is the same tv_custom view that setColor recolors. It shows the "xN" resource until
        // the picker reports a number.
        countLabel = (TextView) findViewById(R.id.tv_custom);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll1:
                String text1;
                // Example: with emojiText "A" and lastText "A", this sends "AA"; with any other
                // lastText it sends "AAA".
                if (emojiText.equals(lastText)) {
                    text1 = emojiText + emojiText;
                } else {
                    text1 = emojiText + emojiText + emojiText;
                }
                keyboardListener.onTextInput(text1);
                lastText = text1;
                EventTracker.trackEvent(getContext(),"emoji_view_x3");

                break;
            case R.id.ll2:
                String text2;
                if (emojiText.equals(lastText)) {
                    text2 = emojiText + emojiText + emojiText + emojiText;
                } else {
                    text2 = emojiText + emojiText + emojiText + emojiText + emojiText;
                }
                keyboardListener.onTextInput(text2);
                lastText = text2;
                EventTracker.trackEvent(getContext(),"emoji_view_x5");
                break;

            case R.id.ll3:
                StringBuilder sb = new StringBuilder();
                // The loop appends emojiText total times, so this sends 99 copies when lastText
                // matches and 100 otherwise.
                int total = emojiText.equals(lastText) ? 99 : 100;
                for (int i = 0; i < total; i++)
                    sb.append(emojiText);
                String text3 = sb.toString();
                keyboardListener.onTextInput(text3);
                lastText = text3;
                EventTracker.trackEvent(getContext(),"emoji_view_x100");
                break;
            case R.id.ll_custom:
                if (numberView != null) {
                    // A visible picker is collapsed and the label goes back to the xN text. A
                    // hidden picker is expanded through the listener.
                    if (numberView.getVisibility() == View.VISIBLE) {
                        customListener.onCollapse();
                        countLabel.setText(R.string.xN);
                    } else {
                        customListener.onExpand();
                    }

                    EventTracker.trackEvent(getContext(),"emoji_view_xN");
                }
                break;
        }
    }

    public void setOnEmojiCustomListener(EmojiCustomListener listener) {
        customListener = listener;

        if (customListener != null && customListener instanceof EmojiContainerView) {
            // The picker is found inside the container view, and this view registers for its
            // number callbacks.
            numberView = (EmojiNumberView) ((EmojiContainerView) customListener).findViewById(R.id.emoji_number_view);
            numberView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onNumberAdded(int number) {
        // Example: number 12 shows "x12" on the custom row.
        String text = "x" + String.valueOf(number);
        countLabel.setText(text);
    }

    @Override
    public void onNumberDeleted(int number) {
        String text = "x" + String.valueOf(number);
        countLabel.setText(String.valueOf(text));
    }

    @Override
    public void onNumberSent(int number) {
        // A count of zero or less types nothing and leaves the picker open.
        if (number > 0) {
            StringBuilder sb = new StringBuilder();
            int total = number;
            // Example: number 5 with lastText equal to emojiText types 4 copies.
            if (emojiText.equals(lastText)) total--;
            for (int i = 0; i < total; i++)
                sb.append(emojiText);
            String text = sb.toString();
            keyboardListener.onTextInput(text);
            lastText = text;
            EventTracker.trackEvent(getContext(),"emoji_view_xN_send");

            // The picker closes only through the listener, and the label is reset so the next open
            // starts from the xN text.
            if (customListener != null) {
                customListener.onCollapse();
                countLabel.setText(R.string.xN);
            }
        }
    }

    /**
     * Implemented by the view that owns the number picker. It is called from taps on the custom
     * row and after a custom count is sent.
     */
    public interface EmojiCustomListener {
        void onExpand();

        void onCollapse();
    }
}
