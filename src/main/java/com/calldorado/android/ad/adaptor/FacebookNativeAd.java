/*
 * Custom layout for a Facebook Audience Network native ad that shows a cover image. The
 * constructor builds a white container holding the image, a small Sponsored label under it, a bold
 * title under the label and a full-width call-to-action button under the title. bind then fills
 * these from a loaded NativeAd, sizes the image for the screen, starts the image download and
 * registers the view for ad interaction. bind reuses the views made in the constructor, so it
 * works only on a constructed instance.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.Logger;
import core.Utils;

import com.facebook.ads.NativeAd;

public class FacebookNativeAd extends RelativeLayout {

	private Button ctaButton;
	private ImageView imageView;
	private RelativeLayout container;
	private TextView titleView, sponsoredLabel;
	private Context context;

	public FacebookNativeAd(Context context) {
		super(context);
		this.context = context;

		float scale = getResources().getDisplayMetrics().density;
		container = new RelativeLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
		container.setBackgroundColor(Color.WHITE);
		container.setPadding(0, 0, 0, Utils.dpToPx(8, context));

		imageView = new ImageView(context);
		// Ids are assigned so that the BELOW rules of the later views can refer to them; the
		// button gets none because nothing is placed relative to it.
		Utils.assignViewId((View) imageView);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageView.setAdjustViewBounds(true);

		sponsoredLabel = new TextView(context);
		Utils.assignViewId(sponsoredLabel);
		LayoutParams sponsoredLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sponsoredLabelParams.addRule(RelativeLayout.BELOW, imageView.getId());
		sponsoredLabelParams.setMargins(Utils.dpToPx( 10, context), 0, 0, 0);
		sponsoredLabel.setLayoutParams(sponsoredLabelParams);
		sponsoredLabel.setText("Sponsored");
		sponsoredLabel.setTextColor(Color.parseColor("#44444f"));
		sponsoredLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		titleView = new TextView(context);
		Utils.assignViewId(titleView);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(Utils.dpToPx( 10, context), Utils.dpToPx( 5, context), 0, 0);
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
		// setBackground exists only from API 16; older versions take the same drawable through
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ctaButton.setBackground(createButtonBackground(Color.parseColor("#94c260"),Color.parseColor("#73a13f")));
		} else {
			ctaButton.setBackgroundDrawable(createButtonBackground(Color.parseColor("#94c260"),Color.parseColor("#73a13f")));
		}

		// setAllCaps needs API 14; below that the button keeps the platform's default caption
		// style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ctaButton.setAllCaps(false);
		}
		ctaButton.setTextColor(Color.WHITE);

		// Child order only sets drawing order, while placement comes from the BELOW rules, so the
		// label can be added last.
		container.addView(imageView);
		container.addView(titleView);
		container.addView(ctaButton);
		container.addView(sponsoredLabel);

		addView(container);
	}

	/**
	 * The pressed entry must be added first: a StateListDrawable uses the first matching state
	 * set, and the empty set matches every state.
	 */
	private static  StateListDrawable createButtonBackground(int backgroundColor, int pressedColor) {
		StateListDrawable normal = new StateListDrawable();
		normal.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		normal.addState(new int[]{}, new ColorDrawable(backgroundColor));
		return normal;
	}

	/**
	 * Call only after the ad has loaded, since it reads the ad's title, cover and call-to-action
	 * text.
	 */
	public void bind(NativeAd ad) {
		String title = ad.getAdTitle();
		NativeAd.Image adCoverImage = ad.getAdCoverImage();
		int width = adCoverImage.getWidth();
		int height = adCoverImage.getHeight();

		// Sizing uses the full display metrics, not this view's width, so the image is as wide as
		// the screen.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		// Scale the cover to the screen width, capped at a quarter of the screen height
		double originalRatio = (double)displayWidth/(double)width*(double)height;
		// For a 1200x628 cover on a 1080x1920 screen: 1080/1200*628 = 565.2, truncated to 565,
		// against a cap of 1920/4 = 480, so the image is 1080 by 480. A cover width of 0 with a
		// positive height gives infinity, which the int cast turns into Integer.MAX_VALUE, so the
		// cap applies.
		int resizedHeight = Math.min((int)originalRatio, displayHeight/4);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, resizedHeight);
		imageView.setLayoutParams(params);

		String callToAction = ad.getAdCallToAction();
		titleView.setText(title);
		ctaButton.setText(callToAction);

		// The SDK helper loads the cover bitmap into imageView, which keeps the layout params set
		// above.
		NativeAd.downloadAndDisplayImage(adCoverImage, imageView);


		// Registering this whole layout lets the SDK handle taps on it and report them to the
		// listener set on the ad.
		ad.registerViewForInteraction(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only logs the button's width when window focus changes; layout is not affected.
		Logger.log("test", "size = " + ctaButton.getWidth());
	}
}
