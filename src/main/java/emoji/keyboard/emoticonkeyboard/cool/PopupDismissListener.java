package emoji.keyboard.emoticonkeyboard.cool;

import android.widget.PopupWindow;

/**
 * Forwards popup dismissal to dismissCallback when one is set; otherwise it does nothing.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final CoolFragment fragment;

    PopupDismissListener(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.dismissCallback != null) {
            fragment.dismissCallback.onDismissed();
        }
    }
}
