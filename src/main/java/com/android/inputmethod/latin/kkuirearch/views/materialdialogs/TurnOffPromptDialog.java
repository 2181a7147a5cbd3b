package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;

import com.brinefen.keyboard.R;

/**
 * A material prompt with a content text, a positive button and a neutral "turn off" button; the
 * neutral button calls Callback.onTurnOff.
 */
public class TurnOffPromptDialog extends BaseMaterialDialog {

    /** onTurnOff: the neutral (turn off) button; onPositive and onNegative: the other two buttons. */
    public interface Callback {
        void onTurnOff(TurnOffPromptDialog dialog);

        void onPositive(TurnOffPromptDialog dialog);

        void onNegative(TurnOffPromptDialog dialog);
    }

    private final Callback callback;

    protected TurnOffPromptDialog(Builder builder) {
        super(builder);
        setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
        callback = builder.callback;
    }

    @Override
    final void onButton(int which) {
        if (callback == null) {
            return;
        }
        if (which == POSITIVE) {
            callback.onPositive(this);
        } else if (which == NEGATIVE) {
            callback.onNegative(this);
        } else {
            callback.onTurnOff(this);
        }
    }

    public static class Builder extends DialogSpec {
        Callback callback;
        boolean cancelOnTouchOutside = true;

        public Builder(Context context) {
            super(context);
        }

        /** Content text. */
        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** The buttons no longer close the dialog; the callback must dismiss it. */
        public Builder disableAutoDismiss() {
            autoDismiss = false;
            return this;
        }

        /** Dark texts and accent-colored buttons. */
        public Builder applyDefaultStyle() {
            defaultStyle();
            return this;
        }

        /** Shows the neutral "turn off" button. */
        public Builder showTurnOffButton() {
            neutralText = context.getText(R.string.md_turn_off);
            return this;
        }

        /** A touch outside the dialog no longer closes it. */
        public Builder disableCancelOnTouchOutside() {
            cancelOnTouchOutside = false;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public TurnOffPromptDialog build() {
            return new TurnOffPromptDialog(this);
        }
    }
}
