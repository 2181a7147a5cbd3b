package emoji.keyboard.emoticonkeyboard.lockscreen;

/**
 * A view whose text shimmers. isShimmering tells whether the view has been sized, so that a
 * sweep can start.
 */
public interface Shimmerable {
    void setShimmering(boolean shimmering);

    boolean isShimmering();

    void setAnimationSetupCallback(ShimmerEffect.AnimationSetupCallback callback);
}
