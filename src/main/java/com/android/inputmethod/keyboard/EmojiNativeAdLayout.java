/*
 * Sizes itself to the keyboard's full area and fills its child views with a Facebook native ad.
 * onFinishInflate looks up the ad container views once. bindNativeAd then writes the ad's title,
 * call-to-action text, AdChoices badge and autoplaying media into them, so it may only be called
 * after inflation has finished. onMeasure ignores the parent's size limits and always reports the
 * keyboard's default size plus the suggestion strip and this view's padding.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.brinefen.keyboard.R;

/**
 * Shows a Facebook {@link NativeAd} in the emoji keyboard area.
 */
public class EmojiNativeAdLayout extends RelativeLayout {

    private View adLayout;
    /**
     * Null until onFinishInflate runs; bindNativeAd dereferences it without a check.
     */
    View facebookAdLayout;
    private Context context;

    public EmojiNativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmojiNativeAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adLayout = findViewById(R.id.emoji_native_ad_layout);
        facebookAdLayout = findViewById(R.id.emoji_native_facebook_ad_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children, but the size it sets is then replaced by
        // setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();

        int height = ResourceUtils.getDefaultKeyboardHeight(res);

        // Take into account any fixed vertical space above the keyboard.
            height += res.getDimensionPixelSize(R.dimen.suggestions_strip_height);

        // The result is keyboard height plus strip height plus padding; for example, 600 + 120 + 0
        // + 0 gives 720 pixels, whatever height the parent offered.
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * A null ad is ignored and leaves whatever was bound before on screen. Both containers are
     * emptied before new views are added, so binding again replaces the AdChoices badge and media
     * instead of stacking them.
     */
    public final void bindNativeAd(final NativeAd nativeAd) {
        if (nativeAd != null) {
            TextView textView = (TextView) facebookAdLayout.findViewById(R.id.nativeAdTitle);
            LinearLayout mediaView = (LinearLayout) findViewById(R.id.ad_image_container);
            Button nativeAdCallToAction = (Button) facebookAdLayout.findViewById(R.id.nativeAdCallToAction);

            // Setup the AdChoices view.
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choice_container);
            // Without this, each rebind would add one more AdChoices badge to the container.
            adChoicesContainer.removeAllViews();

            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            textView.setText(nativeAd.getAdTitle());
            adChoicesContainer.addView(adChoicesView);
            adChoicesContainer.setVisibility(View.VISIBLE);

            // The whole Facebook ad layout is registered, so clicks anywhere in it count as ad
            // interactions.
            nativeAd.registerViewForInteraction(facebookAdLayout);

            facebookAdLayout.setVisibility(View.VISIBLE);
            mediaView.removeAllViews();
            MediaView mediaV = new MediaView(getContext());
            mediaV.setNativeAd(nativeAd);
            // Autoplay is set before the view is attached, so video ads start as soon as they are
            // shown.
            mediaV.setAutoplay(true);
            mediaView.addView(mediaV);
        }
    }
}
