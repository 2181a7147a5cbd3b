/*
 * A promotion view for a float window: initial takes a NativeAppPromotion, keeps its first image
 * URL and its package, and loads that image with Glide into iv_app_prom_ad. The listeners set in
 * onFinishInflate read the package that initial stored, so a click before initial, or after a
 * promotion with no images, tracks the generic event and builds the campaign link with a null
 * package. Both the ad image and the close button dismiss the float window if it is showing; the
 * ad image then also records events and opens the campaign link.
 */
package com.miriria.promotion.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.widget.FloatWindowManager;
import com.miriria.widget.WindowInflateInterface;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class NativeMediumAd extends RelativeLayout implements WindowInflateInterface {

    /**
     * Holds the constructor's context for the click handler's first tracking call; it is the
     * context the view was built with.
     */
    private Context context;
    private String imageUrl;
    private String appPkg;


    public NativeMediumAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NativeMediumAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void initial(Object data) {
        // The cast runs before the null check, which is harmless for null, but any other type
        // throws ClassCastException here.
        NativeAppPromotion promotion = (NativeAppPromotion) data;
        if (data != null) {
            // Both fields change only when at least one image URL exists, so a promotion without
            // images leaves the values from an earlier call in place.
            if (promotion.imageurls != null && promotion.imageurls.length > 0) {
                imageUrl = promotion.imageurls[0];
                appPkg = promotion.apppkg;
            }

            // The placeholder drawable is shown while the image loads.
            if (imageUrl != null) {
                Glide.with(getContext())
                        .load(imageUrl).placeholder(R.drawable.native_app_promotion_default)
                        .into((ImageView) findViewById(R.id.iv_app_prom_ad));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.iv_app_prom_ad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventName = "native_app_promotion_click";
                // Two specific packages get their own event names; any other package, including
                // null, keeps the generic click event.
                if ("com.link.messages.sms".equals(appPkg)) {
                    eventName = "Message_popup_promotion_click";
                } else if ("com.textfun.text.free.call".equals(appPkg)){
                    eventName = "TextFun_popup_promotion_click";
                }

                EventTracker.trackEvent(context, eventName);

                // The float window is removed before the link opens, so it does not stay over the
                // page that is launched.
                if (FloatWindowManager.isWindowShowing()) {
                    FloatWindowManager.removeWindowsContainer(getContext());
                }
                try {
                    // The cast succeeds only when the view was inflated with the LatinIME context;
                    // otherwise this second event is skipped and logged, and the link still opens.
                    // When the first event was the generic one, the same name is recorded twice
                    // for one click.
                    LatinIME application = (LatinIME) getContext();
                    EventTracker.trackEvent(application.getApplication(), "native_app_promotion_click");
                } catch (ClassCastException e) {
                    Log.w("NativeMediumAd", "ClassCastException in native AD: " + getContext());
                }

                // 这个是app推广的跳转方式:
                String uri = CampaignUtils.buildCampaignUrl(appPkg,
                        getContext().getString(R.string.message_promotion_utm_campaign));
                CampaignUtils.openUrl(getContext(), uri);
            }
        });
        // Closing only dismisses the window; it records no event.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatWindowManager.isWindowShowing()) {
                    FloatWindowManager.removeWindowsContainer(getContext());
                }
            }
        });
    }
}
