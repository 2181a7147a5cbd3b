package emoji.keyboard.emoticonkeyboard.cool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ShimmerButton extends Button implements Shimmerable {

	private ShimmerEffect shimmer;

	public ShimmerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		shimmer = new ShimmerEffect(this, getPaint(), attrs);
		shimmer.setPrimaryColor(getCurrentTextColor());
	}
	
	public ShimmerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		shimmer = new ShimmerEffect(this, getPaint(), attrs);
		shimmer.setPrimaryColor(getCurrentTextColor());
	}
	
	/**
	 * Getter for the horizontal offset of the gradient.
	 */
	public float getGradientX() {
		return shimmer.gradientX;
	}
	
	/**
	 * Setter for the horizontal offset of the gradient.
	 * @param gradientX Horizontal offset of the gradient
	 */
	public void setGradientX(float gradientX) {
		shimmer.setGradientX(gradientX);
	}

	@Override
	public void setShimmering(boolean shimmering) {
		shimmer.shimmering = shimmering;
	}

	@Override
	public final boolean isShimmering() {
		return shimmer.isSetUp;
	}

	
	@Override
	public void setAnimationSetupCallback(ShimmerEffect.AnimationSetupCallback callback) {
		shimmer.animationSetupCallback = callback;
	}

	/**
	 * Getter for the primary gradient color.
	 * See {@link #setPrimaryColor(int)}
	 */
	public int getPrimaryColor() {
		return shimmer.primaryColor;
	}

	/**
	 * Setter for the primary gradient color.
	 * @param color Primary gradient color
	 */
	public void setPrimaryColor(int color) {
		shimmer.setPrimaryColor(color);
	}

	
	/**
	 * Getter for the reflection gradient color.
	 * See {@link #setReflectionColor(int)}
	 */
	public int getReflectionColor() {
		return shimmer.reflectionColor;
	}

	/**
	 * Setter for the reflection gradient color.
	 * @param color Reflection gradient color
	 */
	public void setReflectionColor(int color) {
		shimmer.setReflectionColor(color);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		if (shimmer != null) {
			shimmer.setPrimaryColor(getCurrentTextColor());
		}
	}
	
	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		if (shimmer != null) {
			shimmer.setPrimaryColor(getCurrentTextColor());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (shimmer != null) {
			shimmer.onSizeChanged();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (shimmer != null) {
			shimmer.onDraw();
		}
		super.onDraw(canvas);
	}
}
