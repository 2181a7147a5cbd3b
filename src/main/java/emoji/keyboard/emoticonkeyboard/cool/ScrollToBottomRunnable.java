package emoji.keyboard.emoticonkeyboard.cool;

import android.view.View;

/**
 * Run through post, so the scroll uses the content height after layout.
 */
final class ScrollToBottomRunnable implements Runnable {
    final CoolFragment fragment;

    ScrollToBottomRunnable(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
