package emoji.keyboard.emoticonkeyboard.cool;

/**
 * A view whose text ShimmerAnimator can sweep. isShimmering tells whether the view has been
 * sized, so that the sweep can start.
 */
public interface Shimmerable {
    void setShimmering(boolean shimmering);

    boolean isShimmering();

    void setAnimationSetupCallback(ShimmerEffect.AnimationSetupCallback callback);
}
