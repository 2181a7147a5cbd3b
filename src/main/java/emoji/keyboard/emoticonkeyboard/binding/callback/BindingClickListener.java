package emoji.keyboard.emoticonkeyboard.binding.callback;

import android.view.View;

/**
 * A click listener of a bound layout: it tells the binding which view (sourceId) was clicked.
 */
public final class BindingClickListener implements View.OnClickListener {

    public interface Callback {
        void _internalCallbackOnClick(int sourceId);
    }

    private final Callback callback;
    private final int sourceId;

    public BindingClickListener(Callback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnClick(sourceId);
    }
}
