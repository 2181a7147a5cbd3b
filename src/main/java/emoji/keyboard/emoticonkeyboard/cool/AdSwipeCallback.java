package emoji.keyboard.emoticonkeyboard.cool;

import android.view.View;

/**
 * A tap, or a swipe with positive x, is turned into a click on the ad view. Any swipe hides the
 * swipe container.
 */
final class AdSwipeCallback implements SwipeTouchListener.SwipeCallback {
    final CoolFragment fragment;

    AdSwipeCallback(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwiped(float xPos) {
        if (xPos > 0.0F) {
            this.fragment.adView.performClick();
        }
        this.fragment.nativeAdSwipeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onTapped() {
        this.fragment.adView.performClick();
    }
}
