/*
 * A TextView that hosts a ShimmerEffect on its own paint and exposes gradientX to the animator. It
 * forwards size changes and draws, and keeps the effect's base colour in step with the text
 * colour.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShimmerTextView extends TextView implements Shimmerable {

	private ShimmerEffect shimmer;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shimmer = new ShimmerEffect(this, getPaint(), attrs);
		shimmer.setPrimaryColor(getCurrentTextColor());
	}

	public float getGradientX() {
		return shimmer.gradientX;
	}

	public void setGradientX(float gradientX) {
		shimmer.setGradientX(gradientX);
	}

	@Override
	public void setShimmering(boolean shimmering) {
		shimmer.shimmering = shimmering;
	}

	@Override
	public final boolean isShimmering() {
		// Reports sizing, not an active sweep; ShimmerAnimator uses this to decide whether to
		// wait.
		return shimmer.isSetUp;
	}

	@Override
	public void setAnimationSetupCallback(ShimmerEffect.AnimationSetupCallback callback) {
		shimmer.animationSetupCallback = callback;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Any call made while the TextView constructor runs finds shimmer still null, hence the
		// check.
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
			// Runs first so the shader and its offset are in place when super draws the text.
			shimmer.onDraw();
		}
		super.onDraw(canvas);
	}
}
