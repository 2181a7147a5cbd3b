/*
 * Builds a native ad view in code from a PubnativeAdModel. render() makes a white container
 * holding a full-width banner image, a small "Sponsored" label under it, the ad title under that,
 * and a call-to-action button level with the title's bottom at the right. The relative rules refer
 * to ids from DimensionUtils.assignViewId, so each view gets its id before a later rule names it.
 * A click listener on the container opens the model's click URL in a browser activity. After the
 * title and button text are set and the image load is started, the caller's OnPubnativeCallback
 * gets onRendered().
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.DimensionUtils;

import com.squareup.picasso.Picasso;

import net.pubnative.library.request.model.PubnativeAdModel;

/**
 * Each render() call builds a fresh container and adds it to this layout, so a second call on the
 * same instance adds a second container beside the first.
 */
public class PubnativeAd extends RelativeLayout {
    private final String TAG = PubnativeAd.class.getSimpleName();
    
    /**
     * Kept for building the child views in render() and for starting the browser activity from the
     * click listener.
     */
    Context context;
    
    //UI elements
    private RelativeLayout container;
    private TextView sponsoredView = null;
    private TextView titleView = null;
    private Button ctaButton = null;
    private ImageView bannerImage = null;
    
    //CONSTRUCTOR
    public PubnativeAd(Context context) {
        super(context);
        this.context = context;
    }

    public PubnativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PubnativeAd(Context context, AttributeSet attrs,  int defStyle) {
        super( context, attrs,  defStyle);
        this.context = context;
    }
    
    /**
     * Returns a background that shows pressedColor while pressed and defaultColor otherwise.
     */
    private static StateListDrawable createStateDrawable(int defaultColor, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        
        // StateListDrawable uses the first entry whose state set matches, so the pressed entry
        // must come before the empty set, which matches every state and would otherwise always
        // win.
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[] {}, new ColorDrawable(defaultColor));
        return stateDrawable;
    }
    
    public final void render(final PubnativeAdModel model, final OnPubnativeCallback callback){
        final float scale = getResources().getDisplayMetrics().density;
        
        //create banner ad layout
        container = new RelativeLayout(context);
        // Width fills the parent and height wraps, so the container is as tall as the image plus
        // the text rows.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.WHITE);
        
        //banner img
        bannerImage = new ImageView(context);
        // The id is needed because the sponsored label is placed BELOW this view by id.
        DimensionUtils.assignViewId((View) bannerImage);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bannerImage.setLayoutParams(imageParams);
        // With the width filling the parent and the height wrapping, adjusting view bounds lets
        // the height follow the loaded image's aspect ratio.
        bannerImage.setAdjustViewBounds(true);
        
        //sponsored text
        sponsoredView = new TextView(context);
        DimensionUtils.assignViewId(sponsoredView);
        sponsoredView.setText("Sponsored");
        sponsoredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        RelativeLayout.LayoutParams sponsoredParams = new 
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                        , LayoutParams.WRAP_CONTENT);
        // Sits directly under the banner, indented 10dp from the left.
        sponsoredParams.addRule(RelativeLayout.BELOW, bannerImage.getId());
        sponsoredParams.setMargins(DimensionUtils.dpToPx(10,context), 0, 0, 0);
        sponsoredView.setLayoutParams(sponsoredParams);
        
        //title
        titleView = new TextView(context);
        DimensionUtils.assignViewId(titleView);
        titleView.setTextColor(Color.parseColor("#44444f"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams titleParams = new 
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                        , LayoutParams.WRAP_CONTENT);
        // Margins are 10dp left, 5dp top and 10dp bottom; the bottom margin leaves space under the
        // last row of the container.
        titleParams.setMargins(DimensionUtils.dpToPx(10,context),
                DimensionUtils.dpToPx(5,context), 
                0,
                DimensionUtils.dpToPx(10,context));
        // Placed under the sponsored label; LEFT and START are both set so the title hugs the left
        // edge on API levels that know START and on those that do not.
        titleParams.addRule(RelativeLayout.BELOW, sponsoredView.getId());
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleView.setLayoutParams(titleParams);
        
        //cta button
        ctaButton = new Button(context);
        // Replaced by the model's call-to-action text near the end of render().
        ctaButton.setText("Install");
        
        // Keeps the text in the case the model gives instead of the theme's upper-casing; guarded
        // because setAllCaps exists only from API 14.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ctaButton.setAllCaps(false); 
        }
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setPadding(DimensionUtils.dpToPx(5,context), 0, DimensionUtils.dpToPx(5,context), 0);
        // A shadow colour of 0 is fully transparent, so no shadow shows.
        ctaButton.setShadowLayer(0.2F, 0.0F, 1.0F, 0);
        ctaButton.setFocusable(true);
        ctaButton.setClickable(true);
        ctaButton.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16; older versions get the same state drawable
        // through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            ctaButton.setBackground(createStateDrawable(
                    Color.parseColor("#94c260"), 
                    Color.parseColor("#73a13f")));
        }else{
            ctaButton.setBackgroundDrawable(createStateDrawable(
                    Color.parseColor("#94c260"), 
                    Color.parseColor("#73a13f")));
        }
        // Width wraps the text, height is fixed at 25dp.
        RelativeLayout.LayoutParams ctaParams = new 
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                        , DimensionUtils.dpToPx(25,context));
        // ALIGN_BOTTOM makes the button's bottom edge level with the title's, pinned 15dp from the
        // right or end edge.
        ctaParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
        ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ctaParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ctaParams.setMargins(0, 0, DimensionUtils.dpToPx(15,context), 0);
        ctaButton.setLayoutParams(ctaParams);
        
        //add all views to the container and add it to the layout
        container.addView(bannerImage);
        container.addView(titleView);
        container.addView(ctaButton);
        container.addView(sponsoredView);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = model.getClickUrl();
                if(!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required when the context is not an Activity; Android throws if an
                // activity is started from such a context without it.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            }
        });
        addView(container);

        titleView.setText(model.getTitle());
        //load banner image
        Picasso.with(context)
                .load(model.getBannerUrl())
                .into(bannerImage, null);

        //CTA text from the ad
        ctaButton.setText(model.getCtaText());

      // Runs as soon as the image load has been started; Picasso loads asynchronously, so the
      // banner may still be empty when the caller is told the view is rendered.
      callback.onRendered();
    }
}
