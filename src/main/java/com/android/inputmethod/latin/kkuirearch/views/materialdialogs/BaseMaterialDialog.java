/*
 * Turns a DialogSpec into a ready dialog in its constructor: it inflates the shared layout, fills
 * or hides the title, content, custom frame and buttons, then sets the content view. Subclasses
 * supply only onButton, which receives a button constant read from the clicked button's tag;
 * dismissal, when enabled, comes after it.
 */
package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinefen.keyboard.R;

/**
 * A dialog in the material style: title, content text, an optional custom view and up to three
 * buttons. Button clicks go to onButton; with autoDismiss the dialog closes afterwards.
 */
abstract class BaseMaterialDialog extends Dialog implements View.OnClickListener {
    /**
     * Stored as button tags and passed to onButton, where the subclasses compare against them.
     */
    static final int POSITIVE = 0;
    static final int NEGATIVE = 1;
    static final int NEUTRAL = 2;

    /** The custom view: the one given to the builder or inflated from its layout; else null. */
    final View custom;
    private final boolean autoDismiss;

    BaseMaterialDialog(DialogSpec spec) {
        super(spec.context);
        // Must come before setContentView below, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        autoDismiss = spec.autoDismiss;
        setCancelable(spec.cancelable);
        View root = LayoutInflater.from(spec.context).inflate(R.layout.material_dialog, null);

        TextView titleView = (TextView) root.findViewById(R.id.md_title);
        show(titleView, spec.title, spec.titleColor);
        TextView contentView = (TextView) root.findViewById(R.id.md_content);
        show(contentView, spec.content, spec.contentColor);

        FrameLayout frame = (FrameLayout) root.findViewById(R.id.md_custom_view_frame);
        View view = spec.customView;
        // A given view wins over a layout id, and id 0 means none; the frame supplies the layout
        // params without the view being attached twice.
        if (view == null && spec.customLayoutId != 0) {
            view = LayoutInflater.from(spec.context).inflate(spec.customLayoutId, frame, false);
        }
        if (view != null) {
            // A view that already has a parent cannot be added again, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
        } else {
            frame.setVisibility(View.GONE);
        }
        custom = view;

        button(root, R.id.md_positive, spec.positiveText, spec.positiveColor, POSITIVE);
        button(root, R.id.md_negative, spec.negativeText, spec.negativeColor, NEGATIVE);
        // The spec has no neutral color, so 0 keeps the layout's color.
        button(root, R.id.md_neutral, spec.neutralText, 0, NEUTRAL);
        setContentView(root);
    }

    private static void show(TextView view, CharSequence text, int color) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    private void button(View root, int id, CharSequence text, int color, int which) {
        Button button = (Button) root.findViewById(id);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        // Hidden buttons never get the tag or the listener, so onClick only sees these three
        // constants.
        button.setTag(which);
        button.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        onButton((Integer) v.getTag());
        if (autoDismiss) {
            dismiss();
        }
    }

    /** which is POSITIVE, NEGATIVE or NEUTRAL. */
    abstract void onButton(int which);
}
