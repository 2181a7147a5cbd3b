/*
 * Shows a full-screen overlay guide image through the WindowManager as one shared instance, and
 * takes it down after five seconds, on a touch, or on a back or settings key. The constructor
 * builds the layout parameters, inflates the guide view and attaches the listeners once; showGuide
 * sets the image and calls addGuideToWindow, which adds the view and posts the delayed removal.
 * Every removal path checks and clears isShowing and drops pending handler messages, so the view
 * is added at most once while shown and a leftover timer cannot remove a later showing.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.inputmethod.latin.kkuirearch.views.FloatingWindowView;
import com.brinefen.keyboard.R;

public class FloatingGuide {
    private static FloatingGuide instance = null;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Guards addView/removeView: WindowManager throws if the same view is added twice or removed
     * while not attached.
     */
    private Boolean isShowing;
    private View guideView;
    private WindowManager windowManager;
    private Handler handler;

    public ImageView guideImage;

    private FloatingGuide(Context context) {
        guideView = null;
        windowManager = null;
        isShowing = false;
        // The application context is used so the singleton does not hold on to the caller's
        // activity.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
        layoutParams = new WindowManager.LayoutParams();
        // Below O the overlay uses TYPE_SYSTEM_ALERT; from O onward it uses the numeric type 2038.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = 2038;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = -3;
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.gravity = 17;
        FloatingWindowView view = (FloatingWindowView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.activate_guide, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent e) {
                // Returning false leaves the touch unconsumed; the guide is removed on any touch
                // it receives while shown.
                if (isShowing) {
                    windowManager.removeView(guideView);
                    isShowing = false;
                    handler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matches on the key code alone, so either the down or the up event of these keys
                // removes the guide.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
                    if (isShowing) {
                        windowManager.removeView(guideView);
                        isShowing = false;
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                return false;
            }
        });
        guideView = view;
        guideImage = (ImageView) guideView.findViewById(R.id.guide_img);
        // The Handler binds to the looper of the thread that first calls getInstance, which must
        // therefore have one.
        handler = new Handler();
    }

    /**
     * The first call's context decides the window manager and layout; later calls ignore their
     * argument.
     */
    public static FloatingGuide getInstance(Context context) {
        FloatingGuide result;
        synchronized (FloatingGuide.class) {
            if (instance == null) {
                instance = new FloatingGuide(context);
            }

            result = instance;
        }

        return result;
    }

    public final void showGuide() {
        guideImage.setImageResource(R.drawable.keyboard_select_prompt);
        addGuideToWindow();
    }

    /**
     * Does nothing while the guide is already shown, so a second call neither re-adds the view nor
     * restarts the five-second timer.
     */
    public final void addGuideToWindow() {
        if (!isShowing) {
            windowManager.addView(guideView, layoutParams);
            isShowing = true;
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (isShowing) {
                        windowManager.removeView(guideView);
                        isShowing = false;
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 5000);
        }

    }
}
