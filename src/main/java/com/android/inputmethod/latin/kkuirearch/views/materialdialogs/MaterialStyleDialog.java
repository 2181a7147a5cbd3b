/*
 * A material dialog that reports its positive and negative buttons to a ButtonCallback; its
 * builder sets only the title, custom view, two button texts, the negative color and whether
 * clicks dismiss. The neutral text is never set here, so that button stays hidden.
 */
package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;
import android.view.View;

/**
 * A material dialog whose builder can leave the closing to the callback (disableAutoDismiss).
 */
public class MaterialStyleDialog extends BaseMaterialDialog {

    /**
     * Both methods default to doing nothing, so a caller overrides only the buttons it uses.
     */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialStyleDialog dialog) {
        }

        public void onNegative(MaterialStyleDialog dialog) {
        }
    }

    private final ButtonCallback callback;

    protected MaterialStyleDialog(Builder builder) {
        super(builder);
        callback = builder.callback;
    }

    @Override
    final void onButton(int which) {
        // Without a callback a click only closes the dialog, or does nothing when auto-dismiss is
        // off.
        if (callback == null) {
            return;
        }
        if (which == POSITIVE) {
            callback.onPositive(this);
        } else if (which == NEGATIVE) {
            callback.onNegative(this);
        }
    }

    public static class Builder extends DialogSpec {
        ButtonCallback callback;

        public Builder(Context context) {
            super(context);
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder customView(View view) {
            customView = view;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = color(colorRes);
            return this;
        }

        /** The buttons no longer close the dialog; the callback must dismiss it. */
        public Builder disableAutoDismiss() {
            // With autoDismiss false the base onClick skips dismiss(), so the callback has to
            // close the dialog itself.
            autoDismiss = false;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * A custom view moves to the newest dialog built, since the base constructor detaches it
         * from any earlier parent.
         */
        public MaterialStyleDialog build() {
            return new MaterialStyleDialog(this);
        }
    }
}
