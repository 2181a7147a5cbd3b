package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;
import android.view.View;

/**
 * The app's material dialog. It is made by a Builder (or MaterialDialogBuilder, the same builder
 * with a second set of method names) and reports its buttons to a MaterialDialogCallback. The
 * buttons close the dialog after the callback has run.
 */
public class MaterialDialog extends BaseMaterialDialog {

    public interface MaterialDialogCallback {
        void onPositive(MaterialDialog dialog);

        void onNegative(MaterialDialog dialog);
    }

    /** A callback that overrides the buttons it needs. */
    public static abstract class ButtonCallback implements MaterialDialogCallback {
        @Override
        public void onPositive(MaterialDialog dialog) {
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** A callback for a dialog with only a positive button. */
    public static abstract class PositiveCallback implements MaterialDialogCallback {
        @Override
        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** The custom view (an inflated layout or a given view), or null. */
    public final View customView;
    /** The same view as customView, under the name the content-layout builder calls use. */
    public final View contentView;

    private final MaterialDialogCallback callback;

    protected MaterialDialog(Builder builder) {
        super(builder);
        customView = custom;
        contentView = custom;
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
        }
    }

    public static class Builder extends DialogSpec {
        MaterialDialogCallback callback;

        public Builder(Context context) {
            super(context);
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColor = color(colorRes);
            return this;
        }

        public Builder titleColor(int colorRes) {
            return titleColorRes(colorRes);
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder contentColor(int colorRes) {
            contentColor = color(colorRes);
            return this;
        }

        /** Colors the title and the content. */
        public Builder colorRes(int colorRes) {
            titleColor = color(colorRes);
            contentColor = titleColor;
            return this;
        }

        public Builder customView(int layoutRes) {
            customLayoutId = layoutRes;
            customView = null;
            return this;
        }

        public Builder customView(View view) {
            customView = view;
            customLayoutId = 0;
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

        public Builder positiveColorRes(int colorRes) {
            positiveColor = color(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = color(colorRes);
            return this;
        }

        /** Dark texts and accent-colored buttons; colors set after this call win. */
        public Builder applyDefaultStyle() {
            defaultStyle();
            return this;
        }

        public Builder callback(MaterialDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setTitle(int titleRes) {
            return title(titleRes);
        }

        public Builder setContentLayout(int layoutRes) {
            return customView(layoutRes);
        }

        public Builder setPositiveText(int textRes) {
            return positiveText(textRes);
        }

        public Builder setTextColor(int colorRes) {
            return colorRes(colorRes);
        }

        public Builder setCallback(MaterialDialogCallback callback) {
            return callback(callback);
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    /** The builder under the name the preview and quick-response screens use. */
    public static class MaterialDialogBuilder extends Builder {
        public MaterialDialogBuilder(Context context) {
            super(context);
        }
    }
}
