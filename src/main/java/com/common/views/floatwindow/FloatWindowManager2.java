/*
 * Shows and hides one floating overlay window holding a FloatWindowView, with all state in static
 * fields so at most one copy shows at a time. show creates the view and its window parameters,
 * starts a pulse animation and adds the window; when the animation ends it calls hide, which stops
 * the animation and removes the window. The layout params object is created once and shared with
 * the view, which moves it while dragging, so a later show reappears where the window was last
 * left.
 */
package com.common.views.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class FloatWindowManager2 {
    /**
     * Created on the first show and kept after hide; FloatWindowView writes drag positions into
     * this same object.
     */
    private static WindowManager.LayoutParams params;
    /**
     * Cached from the first context passed in and reused for every later call.
     */
    private static WindowManager windowManager;
    private static FloatWindowView floatView;

    private static AnimatorSet animator;

    public static void show(Context context) {
        WindowManager manager = getWindowManager(context);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        int screenHeight = manager.getDefaultDisplay().getHeight();

        // Does nothing while a window is already showing.
        if (floatView == null) {
            floatView = new FloatWindowView(context);
            if (params == null) {
                params = new WindowManager.LayoutParams();
                // From Android 8.0 on, an app's window over others must be an application overlay.
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.RGBA_8888;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // The view's constructor just above sets these static sizes from its inflated
                // layout, so it must run before this line.
                params.width = FloatWindowView.width;
                params.height = FloatWindowView.height;
                // Starts at the right edge and a quarter of the screen height down, with x and y
                // measured from the top-left as the gravity sets.
                params.x = screenWidth;
                params.y = screenHeight / 4;
            }
            floatView.setParams(params);

            // show animator.
            animator = createAnimator(context, floatView);
            // Started before addView, with the 500 ms start delay set in createAnimator.
            animator.start();

            manager.addView(floatView, params);
        }
    }

    public static void hide(Context context) {
        if (floatView != null) {
            // stop animation first.
            if (animator != null) {
                // Listeners are removed first, so ending the set does not fire onAnimationEnd and
                // call hide again.
                animator.removeAllListeners();
                animator.end();
                animator.cancel();
            }

            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatView);
            // Clearing the view lets the next show build a fresh one.
            floatView = null;
        }
    }

    public static boolean isShowing() {
        return floatView != null;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private static AnimatorSet createAnimator(final Context context, View view) {
        final AnimatorSet set = new AnimatorSet();
        ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f);
        // Each animator plays its pulse 5 times (4 repeats) at the 1000 ms duration set on the
        // set, so with the 500 ms delay the window dismisses itself about 5.5 s after show.
        a1.setRepeatCount(4);
        a2.setRepeatCount(4);
        set.playTogether(a1, a2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cleared before hide so that hide's own end and cancel cannot re-enter this
                // callback.
                set.removeAllListeners();
                set.cancel();

                // dismiss
                FloatWindowManager2.hide(context);
            }
        });
        set.setDuration(1000);
        set.setStartDelay(500);
        return set;
    }
}
