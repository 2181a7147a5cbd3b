package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;

import com.brinefen.keyboard.R;

/**
 * A material prompt with a content text, a positive button and a neutral "turn off" button; the
 * neutral button calls c.a. The builder is a_2; build() is e().
 */
public class b_2 extends BaseMaterialDialog {

    /** a: the neutral (turn off) button; onPositive and onNegative: the other two buttons. */
    public interface c {
        void a(b_2 dialog);

        void onPositive(b_2 dialog);

        void onNegative(b_2 dialog);
    }

    private final c callback;

    protected b_2(a_2 builder) {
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
            callback.a(this);
        }
    }

    public static class a_2 extends DialogSpec {
        c callback;
        boolean cancelOnTouchOutside = true;

        public a_2(Context context) {
            super(context);
        }

        /** Content text. */
        public a_2 c(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** Positive button text. */
        public a_2 d(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** The buttons no longer close the dialog; the callback must dismiss it. */
        public a_2 a() {
            autoDismiss = false;
            return this;
        }

        /** Dark texts and accent-colored buttons. */
        public a_2 b() {
            defaultStyle();
            return this;
        }

        /** Shows the neutral "turn off" button. */
        public a_2 c() {
            neutralText = context.getText(R.string.md_turn_off);
            return this;
        }

        /** A touch outside the dialog no longer closes it. */
        public a_2 d() {
            cancelOnTouchOutside = false;
            return this;
        }

        public a_2 a(c callback) {
            this.callback = callback;
            return this;
        }

        public b_2 e() {
            return new b_2(this);
        }
    }
}
