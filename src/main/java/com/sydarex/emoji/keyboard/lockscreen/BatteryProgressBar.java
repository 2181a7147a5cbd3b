/*
 * Draws a circular progress ring: a full base circle in one color, then an arc or pie wedge in a
 * second color whose sweep is currentProgress as a share of maxProgress. The constructor reads the
 * colors, ring width, maximum and style from the BatteryProgressBar styleable attributes.
 * setCurrentProgress clamps the value and requests a redraw so onDraw picks it up.
 */
package com.sydarex.emoji.keyboard.lockscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brinefen.keyboard.R;

public class BatteryProgressBar extends View {

	private Paint paint;
	private Path path;
	private Context context;
	private int roundColor;
	private int roundProgressColor;
	private int progressTextColor;
	private float progressTextSize;
	private float roundWidth;
	private int maxProgress;
	private int currentProgress;
	private boolean textIsDisplayable;
	private int style;
	/**
	 * Values of style compared in onDraw; any other value draws only the base circle and logs an
	 * error.
	 */
	private final static int STROKE_BAR = 0;// 设定空心进度条
	private final static int FILL_BAR = 1;// 设定实心进度条

	public BatteryProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatteryProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.paint = new Paint();
		this.path = new Path();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.BatteryProgressBar);
		// Attributes are read by index within the styleable array: 0 base color, 1 progress color,
		// 3 text color, 2 ring width, 5 maximum, 6 text flag, 7 style.
		this.roundColor = ta.getColor(0, Color.GRAY);
		this.roundProgressColor = ta.getColor(1, Color.GREEN);
		this.progressTextColor = ta.getColor(3, Color.GREEN);
		// The default ring width is 2dp rounded to whole pixels; for example, density 3.0 gives
		// 6.5, truncated to 6.
		this.roundWidth = ta.getDimension(
				2,
				(int) (2.0f * this.context.getResources().getDisplayMetrics().density + 0.5f));
		this.maxProgress = ta.getInteger(5, 100);
		this.textIsDisplayable = ta.getBoolean(6, true);
		this.style = ta.getInt(7, 0);
		ta.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2; // 获取圆心的坐标
		// Pulling the radius in by half the stroke width keeps the stroke inside the view; both
		// centre coordinates come from the width alone, so the ring is sized and placed by width.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
        //画底圈
		canvas.drawCircle(centre, centre, radius, this.paint);

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        //画顶圈
		switch (this.style) {
		case STROKE_BAR:
			paint.setStyle(Paint.Style.STROKE);
			// The sweep starts at -90 degrees, the top of the circle, and uses integer division:
			// progress 37 of 100 gives 13320 / 100 = 133 degrees clockwise.
			canvas.drawArc(oval, -90, currentProgress * 360 / maxProgress, false, paint); // 根据进度画圆弧
			break;
		case FILL_BAR:
			paint.setStyle(Paint.Style.FILL);
			// With useCenter true the arc is a filled wedge to the centre; zero progress draws
			// nothing.
			if (currentProgress != 0) {
				canvas.drawArc(oval, -90, currentProgress * 360 / maxProgress, true, paint); // 根据进度画圆弧
			}
			break;
		default:
			Log.d("ddd", "draw error !");
		}
		// Requests another draw from within onDraw, so the view keeps redrawing while it is shown.
		invalidate();
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public int getRoundProgressColor() {
		return roundProgressColor;
	}

	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
	}

	public int getProgressTextColor() {
		return progressTextColor;
	}

	public void setProgressTextColor(int progressTextColor) {
		this.progressTextColor = progressTextColor;
	}

	public float getProgressTextSize() {
		return progressTextSize;
	}

	public void setProgressTextSize(float progressTextSize) {
		this.progressTextSize = progressTextSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public synchronized int getMaxProgress() {
		return maxProgress;
	}

	public synchronized void setMaxProgress(int maxProgress) {
		if (maxProgress < 0) {
			throw new IllegalArgumentException("maxProgress less than 0");
		}
		this.maxProgress = maxProgress;
	}

	public synchronized int getCurrentProgress() {
		return currentProgress;
	}

	public synchronized void setCurrentProgress(int currentProgress) {
		if (currentProgress < 0) {
			throw new IllegalArgumentException("currentProgress less than 0");
		}
		// Values above the maximum are clamped to it, so the following check always passes;
		// postInvalidate, usable off the UI thread, then schedules the redraw.
		if (currentProgress > maxProgress) {
			currentProgress = maxProgress;
		}
		if (currentProgress <= maxProgress) {
			this.currentProgress = currentProgress;
			postInvalidate();
		}
	}

	public void setTextIsDisplayable(boolean displayable) {
		this.textIsDisplayable = displayable;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

}
