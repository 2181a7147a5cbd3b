// Stand-in for the caller-ID SDK, which no registry serves: animates one property of a view.
package core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {
    private final ObjectAnimator animator;

    private ViewAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ViewAnimator animate(View view, String property, float[] values) {
        return new ViewAnimator(ObjectAnimator.ofFloat(view, property, values));
    }

    public ViewAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setEndCallback(final AnimatorCallbacks.AnimationEndCallback callback) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
            }
        });
    }

    public void start() {
        animator.start();
    }
}
