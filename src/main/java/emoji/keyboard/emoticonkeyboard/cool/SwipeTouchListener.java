package emoji.keyboard.emoticonkeyboard.cool;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a callback when the view is swiped sideways (by more than a third of its width) or
 * tapped. The view follows the finger while it moves and springs back when let go short.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface SwipeCallback {
        /** xPos is how far the view was dragged: positive to the right. */
        void onSwiped(float xPos);

        void onTapped();
    }

    private final View view;
    private final SwipeCallback callback;
    private final int touchSlop;
    private float downX;
    private boolean swiping;

    public SwipeTouchListener(View view, SwipeCallback callback) {
        this.view = view;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float deltaX = event.getRawX() - downX;
                if (!swiping) {
                    callback.onTapped();
                } else if (Math.abs(deltaX) > view.getWidth() / 3f) {
                    view.setTranslationX(0);
                    callback.onSwiped(deltaX);
                } else {
                    view.animate().translationX(0).start();
                }
                swiping = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                view.animate().translationX(0).start();
                swiping = false;
                return true;
            default:
                return false;
        }
    }
}
