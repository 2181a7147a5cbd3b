/*
 * A checkable row that shows a source icon and label. It keeps its own checked flag and reports it
 * to the drawable state, so backgrounds can use a checked selector. Setting the checked flag
 * refreshes the drawable state only when the value actually changes.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.keyboard.R;

public class CorpusView extends RelativeLayout implements Checkable {
    /**
     * The extra state that is merged into the drawable state while the row is checked.
     */
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private boolean checked;
    private ImageView icon;
    private TextView label;

    public CorpusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.icon = (ImageView) findViewById(R.id.source_icon);
        this.label = (TextView) findViewById(R.id.source_label);
    }

    public void setLabel(CharSequence charSequence) {
        this.label.setText(charSequence);
    }

    public void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values avoids needless drawable-state refreshes, for example when
        // setChecked(true) is called on a row that is already checked.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    @Override
    protected int[] onCreateDrawableState(int i) {
        // Asking for one more slot than the caller needs leaves room for mergeDrawableStates to
        // add the checked state without running out of space.
        int[] onCreateDrawableState = super.onCreateDrawableState(i + 1);
        if (isChecked()) {
            mergeDrawableStates(onCreateDrawableState, CHECKED_STATE_SET);
        }
        return onCreateDrawableState;
    }
}
