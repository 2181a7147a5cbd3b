/*
 * A draggable floating view: touches move its overlay window by rewriting the shared layout
 * params, and a tap with almost no movement hides the window and opens the translate activity. The
 * window size is published through static fields that FloatWindowManager2 reads, and setParams
 * must be called before the first move, since dragging writes into those params.
 */
package com.common.views.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.translate.TranslateFloatWindowActivity;
import com.brinefen.keyboard.R;

import java.lang.reflect.Field;

public final class FloatWindowView extends LinearLayout {
    /**
     * window管理者
     */
    private WindowManager windowManager;
    /**
     * 窗口参数
     */
    private WindowManager.LayoutParams params;
    /**
     * context
     */
    private Context context;
    /**
     * 窗口宽
     */
    public static int width;
    /**
     * 窗口高
     */
    public static int height;
    /**
     * 手指点击位置距离窗口位置偏移量
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * 手指按下位置
     */
    private float downRawX;
    private float downRawY;
    /**
     * 手指最后拖动的位置
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * 状态栏高度（便于计算坐标）
     */
    private static int statusBarHeight;

    public FloatWindowView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(R.layout.float_window_view, this);

        View container = findViewById(R.id.relative_float_window_container);
        width = container.getLayoutParams().width;
        height = container.getLayoutParams().height;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The finger's offset inside the view, subtracted on move so the same point of the
            // view stays under the finger.
            touchOffsetX = event.getX();
            touchOffsetY = event.getY();

            downRawX = event.getRawX();
            // Every raw y has the status bar height subtracted, so the press, last and window
            // positions share one frame.
            downRawY = event.getRawY() - getStatusBarHeight();

            lastRawX = event.getRawX();
            lastRawY = event.getRawY() - getStatusBarHeight();

            break;

        case MotionEvent.ACTION_MOVE:
            lastRawX = event.getRawX();
            lastRawY = event.getRawY() - getStatusBarHeight();

            // Example: a finger at raw (400, 800) with a 24px status bar and offset (30, 40) puts
            // the window at x 370, y 736.
            params.x = (int) (lastRawX - touchOffsetX);
            params.y = (int) (lastRawY - touchOffsetY);

            windowManager.updateViewLayout(this, params);
            break;

        case MotionEvent.ACTION_UP:
            // click it
            if (Math.abs(downRawX - lastRawX) < 5 && Math.abs(downRawY - lastRawY) < 5) {
                // dismiss
                FloatWindowManager2.hide(context);
                // show app
                Intent i = new Intent(context, TranslateFloatWindowActivity.class);
                // Needed because the context may not be an Activity, and starting an activity from
                // another context requires a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            break;
        }
        // Every touch is consumed, so children never receive touches.
        return true;
    }

    /**
     * set window params.
     */
    public final void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height dimen id by reflection; any
                // failure is printed and leaves the height at 0, so positions are then not
                // shifted.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
