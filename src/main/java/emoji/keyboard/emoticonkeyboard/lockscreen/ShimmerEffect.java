package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a light band across the text of a view: a gradient shader on the view's paint, moved by
 * gradientX.
 */
public class ShimmerEffect {

    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private static final int DEFAULT_REFLECTION_COLOR = 0xFFFFFFFF;

    private final View view;
    private final Paint paint;
    private LinearGradient linearGradient;
    private final Matrix linearGradientMatrix = new Matrix();

    float gradientX;
    int primaryColor;
    int reflectionColor = DEFAULT_REFLECTION_COLOR;
    boolean shimmering;
    /** Set once the view has been sized and the gradient made. */
    boolean isShimmering;
    AnimationSetupCallback animationSetupCallback;

    public ShimmerEffect(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (isShimmering) {
            resetLinearGradient();
        }
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (isShimmering) {
            resetLinearGradient();
        }
    }

    private void resetLinearGradient() {
        linearGradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
    }

    /** The first sizing sets the effect up and tells the waiting animator. */
    public void onSizeChanged() {
        resetLinearGradient();
        if (!isShimmering) {
            isShimmering = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onSetupAnimation(view);
            }
        }
    }

    /** Called before the view draws its text. */
    public void draw() {
        if (shimmering && linearGradient != null) {
            if (paint.getShader() == null) {
                paint.setShader(linearGradient);
            }
            linearGradientMatrix.setTranslate(2 * gradientX, 0);
            linearGradient.setLocalMatrix(linearGradientMatrix);
        } else {
            paint.setShader(null);
        }
    }
}
