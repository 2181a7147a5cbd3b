/*
 * A button whose text can shimmer, with all shimmer state and drawing handed to a ShimmerEffect
 * built on this view and its text Paint. Every constructor seeds the effect's primary color from
 * the current text color, and both setTextColor overloads keep it in step. Size changes and each
 * draw are forwarded so the effect can update before the button paints its text. The getters read
 * the effect's fields directly, while most setters go through the effect's own setter methods.
 */
package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ShimmerButton extends Button implements Shimmerable {
  private ShimmerEffect shimmerEffect;

  public ShimmerButton(Context context) {
    super(context);
    shimmerEffect = new ShimmerEffect(this, getPaint(), null);
    shimmerEffect.setPrimaryColor(getCurrentTextColor());
  }

  public ShimmerButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    shimmerEffect = new ShimmerEffect(this, getPaint(), attrs);
    shimmerEffect.setPrimaryColor(getCurrentTextColor());
  }

  public ShimmerButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    shimmerEffect = new ShimmerEffect(this, getPaint(), attrs);
    shimmerEffect.setPrimaryColor(getCurrentTextColor());
  }

  public float getGradientX() {
    // Reads the field directly, while setGradientX goes through the effect's setter.
    return shimmerEffect.gradientX;
  }

  public void setGradientX(float gradientX) {
    shimmerEffect.setGradientX(gradientX);
  }

  @Override
  public void setShimmering(boolean shimmering) {
    shimmerEffect.shimmering = shimmering;
  }

  @Override
  public final boolean isShimmering() {
    // Reads the effect's isShimmering field, which is separate from the shimmering field that
    // setShimmering writes.
    return shimmerEffect.isShimmering;
  }

  @Override
  public void setAnimationSetupCallback(ShimmerEffect.AnimationSetupCallback callback) {
    shimmerEffect.animationSetupCallback = callback;
  }

  public int getPrimaryColor() {
    return shimmerEffect.primaryColor;
  }

  public void setPrimaryColor(int primaryColor) {
    shimmerEffect.setPrimaryColor(primaryColor);
  }

  public int getReflectionColor() {
    return shimmerEffect.reflectionColor;
  }

  public void setReflectionColor(int reflectionColor) {
    shimmerEffect.setReflectionColor(reflectionColor);
  }

  @Override
  public void setTextColor(int color) {
    super.setTextColor(color);
    // The null check covers setTextColor being called from the superclass constructor before
    // shimmerEffect is assigned.
    if (shimmerEffect != null) {
      shimmerEffect.setPrimaryColor(getCurrentTextColor());
    }
  }

  @Override
  public void setTextColor(ColorStateList colors) {
    super.setTextColor(colors);
    if (shimmerEffect != null) {
      shimmerEffect.setPrimaryColor(getCurrentTextColor());
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    if ((shimmerEffect != null)) {
      shimmerEffect.onSizeChanged();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if ((shimmerEffect != null)) {
      // Runs before super.onDraw so any change the effect makes to the shared text Paint applies
      // to the text drawn in this frame.
      shimmerEffect.draw();
    }
    super.onDraw(canvas);
  }
}
