/*
 * Keeps at most one floating container window through static state. Creating adds a display-sized
 * overlay that cannot take focus and hands it the given view. Removing takes it off screen and
 * clears the container and params, so the next create builds them again. The show and hide queries
 * delegate to the container, and the WindowManager is cached from the first context used.
 */
package com.miriria.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatWindowManager {

    /**
     * Null until the first create and reset to null on remove, so each new container gets params
     * rebuilt from the current display size.
     */
    private static WindowManager.LayoutParams mWindowsContainerParams = null;
    private static WindowManager mWindowManager;
    private static FloatWindowContainer mWindowsContainer;

    public static void createWindowsContainer(Context context, Object view, int windowType) {
        WindowManager windowManager = getWindowManager(context);
        // The display size is read on every call, but it is only used when a new container's
        // params are built.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // When a container already exists, the call does nothing, and the new view is not shown.
        if (mWindowsContainer == null) {
            mWindowsContainer = new FloatWindowContainer(context, windowType);
            if (mWindowsContainerParams == null) {
                mWindowsContainerParams = new WindowManager.LayoutParams();
                mWindowsContainerParams.alpha = 1.0f;
                // The layout type is fixed here; the windowType argument is passed only to the
                // container's constructor.
                mWindowsContainerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                mWindowsContainerParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input with the window underneath; NOT_TOUCH_MODAL lets
                // touches outside this window's bounds reach windows behind it.
                mWindowsContainerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mWindowsContainerParams.gravity = Gravity.CENTER;
                mWindowsContainerParams.width = screenWidth;
                mWindowsContainerParams.height = screenHeight;
                mWindowsContainerParams.x = 0;
                mWindowsContainerParams.y = 0;
            }
            mWindowsContainer.setParams(mWindowsContainerParams);
            windowManager.addView(mWindowsContainer, mWindowsContainerParams);
            mWindowsContainer.initialView(view);
        }
    }

    public static void removeWindowsContainer(Context context) {
        if (mWindowsContainer != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(mWindowsContainer);
            mWindowsContainerParams = null;
            mWindowsContainer = null;
        }
    }

    public static boolean isWindowShowing() {
        // False when no container exists; otherwise the container's own shown flag decides.
        return mWindowsContainer != null && mWindowsContainer.getShown();
    }
    
    public static void setWindowsHide(boolean hide){
        if (mWindowsContainer != null){
            mWindowsContainer.setFullscreenHide(hide);
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
