/*
 * Draws a circular progress indicator: a full ring in one colour, with an arc or a filled wedge
 * over it in a second colour, sized from the view's width. init reads colours, stroke width,
 * maximum and drawing style from the BatteryProgressBar styleable set. setCurrentProgress stores a
 * clamped value and requests a redraw from any thread, and onDraw then sweeps the arc in
 * proportion to current over maximum.
 */
package emoji.keyboard.emoticonkeyboard.cool;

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

import emoji.keyboard.emoticonkeyboard.R;

public class BatteryProgressBar extends View {
    private Context context;

	private Paint paint;
    private Path path;

	private int roundColor;
	private int roundProgressColor;
	private int progressTextColor;

    private float progressTextSize;
	private float roundWidth;

	private int maxProgress;

	private int currentProgress;

	private boolean textIsDisplayable;

	private int style;

	public BatteryProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs);
	}

	public BatteryProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        path = new Path();
        // Attributes are read by their position in the styleable array, so each index here must
        // match that attribute's place in the declaration.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryProgressBar);
        roundColor = mTypedArray.getColor(1, Color.GRAY);
        roundProgressColor = mTypedArray.getColor(2, Color.GREEN);
        progressTextColor = mTypedArray.getColor(5, Color.GREEN);
        roundWidth = mTypedArray.getDimension(3, getDefaultRoundWidth());
        maxProgress = mTypedArray.getInteger(0, 100);
        textIsDisplayable = mTypedArray.getBoolean(6, true);
        style = mTypedArray.getInt(4, 0);
        mTypedArray.recycle();
    }

    /**
     * Converts 2dp to whole pixels with rounding: at density 3.0 this gives (int)(6.0 + 0.5) = 6
     * pixels.
     */
    private int getDefaultRoundWidth() {
        return (int) (2.0F * context.getResources().getDisplayMetrics().density + 0.5F);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre's x and y both use half the width, so the drawing assumes a square view. The
		// radius is pulled in by half the stroke so the ring's outer edge meets the view edge:
		// width 100 with stroke 6 gives centre 50 and radius 47.
		int centreX = getWidth() / 2;
		int radius = (int) (centreX - roundWidth / 2);

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centreX, centreX, radius, paint);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centreX - radius, centreX - radius, centreX
				+ radius, centreX + radius);


        // Style 0 draws an outline arc and style 1 a filled pie wedge from the centre, while other
        // values only log. Both start at -90 degrees (twelve o'clock) and sweep clockwise by 360 *
        // current / max in integer math, so 25 of 100 sweeps 90 degrees.
        switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, 360 * currentProgress / maxProgress, false, paint);
			break;
		}
		case 1: {
            paint.setStyle(Paint.Style.FILL);
            // With zero progress the wedge is skipped, leaving only the background ring.
            if (currentProgress != 0) {
                canvas.drawArc(oval, -90, 360 * currentProgress / maxProgress,  true, paint);
            }
            break;
		}
        default: {
            Log.d("ddd", "draw error !");
            break;
        }
        }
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

	public void setProgressTextColor(int textColor) {
		this.progressTextColor = textColor;
	}

	public float getProgressTextSize() {
		return progressTextSize;
	}

	public void setProgressTextSize(float textSize) {
		this.progressTextSize = textSize;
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

	/**
	 * Only negative maxima throw; zero is accepted.
	 */
	public synchronized void setMaxProgress(int max) {
		if (max < 0)
			throw new IllegalArgumentException("maxProgress less than 0");
		this.maxProgress = max;
	}

	public synchronized int getCurrentProgress() {
		return currentProgress;
	}

	/**
	 * Negative values throw, and values above the maximum are clamped to it: with max 100, a call
	 * with 150 stores 100. postInvalidate lets callers on any thread request the redraw.
	 */
	public synchronized void setCurrentProgress(int progress) {
		if (progress < 0)
			throw new IllegalArgumentException("currentProgress less than 0");
		if (progress > maxProgress)
			progress = maxProgress;
		if (progress <= maxProgress) {
			this.currentProgress = progress;
			postInvalidate();
		}
	}

	public void setTextIsDisplayable(boolean textIsDisplayable) {
		this.textIsDisplayable = textIsDisplayable;
	}

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
	
}
