/*
 * Custom layout for a Facebook native ad whose media is shown in the SDK's MediaView, so video
 * creatives can play. It mirrors the image variant: a white container with the media on top, a
 * Sponsored label, a bold title sized to its text and a full-width call-to-action button, each
 * placed below the one before by RelativeLayout rules. bind sizes the media to the screen, fills
 * in the title and button text, attaches the ad to the MediaView and registers the layout for
 * interaction.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.Logger;
import core.Utils;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class FacebookNativeAdVideo extends RelativeLayout {

	private Button ctaButton;
	private MediaView mediaView;
	private RelativeLayout container;
	private TextView titleView, sponsoredLabel;
	private Context context;

	public FacebookNativeAdVideo(Context context) {
		super(context);
		this.context = context;

		float scale = getResources().getDisplayMetrics().density;
		container = new RelativeLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
		container.setBackgroundColor(Color.WHITE);
		container.setPadding(0, 0, 0,  Utils.dpToPx( 8, context));

		mediaView = new MediaView(context);
		// Ids on the media, label and title let each following view be anchored BELOW the one
		// before it.
		Utils.assignViewId(mediaView);
		mediaView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		sponsoredLabel = new TextView(context);
		Utils.assignViewId(sponsoredLabel);
		LayoutParams sponsoredLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sponsoredLabelParams.addRule(RelativeLayout.BELOW, mediaView.getId());
		sponsoredLabelParams.setMargins(Utils.dpToPx( 10, context), 0, 0, 0);
		sponsoredLabel.setLayoutParams(sponsoredLabelParams);
		sponsoredLabel.setText("Sponsored");
		sponsoredLabel.setTextColor(Color.parseColor("#44444f"));
		sponsoredLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		titleView = new TextView(context);
		Utils.assignViewId(titleView);
		// Unlike the image variant, the title is only as wide as its text.
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		titleParams.setMargins( Utils.dpToPx( 10, context), Utils.dpToPx( 5, context), 0, 0);
		titleParams.addRule(RelativeLayout.BELOW, sponsoredLabel.getId());
		titleParams.addRule(RelativeLayout.ALIGN_LEFT);
		titleView.setLayoutParams(titleParams);
		titleView.setTextColor(Color.parseColor("#44444f"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTypeface(null, Typeface.BOLD);

		ctaButton = new Button(context);
		LayoutParams ctaParameters = new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		ctaParameters.addRule(RelativeLayout.BELOW, titleView.getId());
		int margin = Utils.dpToPx( 10, context);
		ctaParameters.setMargins(margin, margin, margin, 0);
		ctaButton.setLayoutParams(ctaParameters);
		ctaButton.setShadowLayer(.2f, 0, 1, 0);

		ctaButton.setFocusable(true);
		ctaButton.setClickable(true);
		ctaButton.setGravity(Gravity.CENTER);
		// setBackground needs API 16; earlier versions fall back to setBackgroundDrawable with an
		// identical drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ctaButton.setBackground(createButtonBackground(Color.parseColor("#94c260"),Color.parseColor("#73a13f")));
		} else {
			ctaButton.setBackgroundDrawable(createButtonBackground(Color.parseColor("#94c260"),Color.parseColor("#73a13f")));
		}

		// setAllCaps was added in API 14, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ctaButton.setAllCaps(false);
		}
		ctaButton.setTextColor(Color.WHITE);

		// Adding the label last is harmless, because positions come from the rules, not from child
		// order.
		container.addView(mediaView);
		container.addView(titleView);
		container.addView(ctaButton);
		container.addView(sponsoredLabel);

		addView(container);
	}
	/**
	 * Pressed color first, default color second: the empty state set matches everything, so
	 * placing it first would hide the pressed color.
	 */
	private static  StateListDrawable createButtonBackground(int backgroundColor, int pressedColor) {
		StateListDrawable normal = new StateListDrawable();
		normal.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		normal.addState(new int[]{}, new ColorDrawable(backgroundColor));
		return normal;
	}

	public void bind(NativeAd ad) {

		String title = ad.getAdTitle();
		NativeAd.Image adCoverImage = ad.getAdCoverImage();
		int width = adCoverImage.getWidth();
		int height = adCoverImage.getHeight();

		// Screen size comes from the default display, so the media width is always the full screen
		// width.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		// Scale the media to the screen width, capped at a quarter of the screen height
		double originalRatio = ((double)height) * ((double)displayWidth/(double)width);
		// The cover image's size gives the aspect ratio: a 1280x720 cover on a 720x1280 screen
		// gives 720*(720/1280) = 405, capped at 1280/4 = 320, so the media is 720 by 320.
		int resizedHeight = Math.min((int)originalRatio, displayHeight/4);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, resizedHeight);
		mediaView.setLayoutParams(params);

		String callToAction = ad.getAdCallToAction();
		titleView.setText(title);
		ctaButton.setText(callToAction);
		// The MediaView loads and shows the ad's media itself; the cover dimensions above serve
		// only for sizing.
		mediaView.setNativeAd(ad);


		// Hands this layout to the SDK so interaction with it reaches the ad's listener.
		ad.registerViewForInteraction(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Logs the button width on focus changes and has no effect on the layout.
		Logger.log("test", "size = " + ctaButton.getWidth());
	}
}
