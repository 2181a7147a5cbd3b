/*
 * Builds a native ad card from an InMobiInfo. The card shows a screenshot, a "Sponsored" label, a
 * rating bar, a title, a description and a green call-to-action button. populate builds every
 * child view, chains them with RelativeLayout rules, and loads the screenshot with Picasso. It
 * also makes the whole card clickable: a click reports to the InMobiNative held in the info and
 * opens the landing URL in a browser. The constructors only keep the context, so nothing shows
 * until populate is called.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.DimensionUtils;
import core.Logger;

import com.calldorado.android.ad.adaptor.model.InMobiInfo;
import com.inmobi.ads.InMobiNative;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class InMobiNativeAd extends RelativeLayout
{

	Context context;

	private RelativeLayout container;

	private ImageView screenshot;
	private RatingBar ratingBar;

	private TextView titleText;
	private TextView descriptionText;
	private Button ctaButton;
	private TextView sponsoredText;

	final String tag = InMobiNativeAd.class.getSimpleName();

	/**
	 * The pressed state has to be added first. A StateListDrawable uses the first state set that
	 * matches, and the empty set matches every state, so putting it first would hide the pressed
	 * colour.
	 */
	private static StateListDrawable createStateDrawable(int normal, int pressed)
	{
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]
		{ android.R.attr.state_pressed }, new ColorDrawable(pressed));
		states.addState(new int[]
		{}, new ColorDrawable(normal));
		return states;
	}

	public InMobiNativeAd(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;

	}

	public InMobiNativeAd(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

	}

	public InMobiNativeAd(Context context)
	{
		super(context);
		this.context = context;
	}

	@SuppressWarnings ("deprecation")
	public void populate(final InMobiInfo info)
	{
		float scale = getResources().getDisplayMetrics().density;

		// populate makes a new container each time and adds it to this view, so calling it twice
		// stacks two cards.
		container = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		container.setBackgroundColor(Color.WHITE);

		screenshot = new ImageView(context);
		// Each child gets an id because the BELOW rules further down refer to views by getId().
		DimensionUtils.assignViewId((View) screenshot);

		LayoutParams screenshotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		screenshotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		screenshot.setLayoutParams(screenshotParams);
		screenshot.setAdjustViewBounds(true);

		if (info.mediaInfo != null)
		{
			Logger.info(tag, "w =" + info.mediaInfo.width + " : h = " + info.mediaInfo.height + " : aspect = " + info.mediaInfo.aspectRatio + " : url = " + info.mediaInfo.url);
		}
		else
		{
			Logger.debug(tag, "Inmobi screenshot init null");
		}

		sponsoredText = new TextView(context);
		DimensionUtils.assignViewId(sponsoredText);
		sponsoredText.setText("Sponsored");
		sponsoredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		LayoutParams sponsorLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The children stack vertically as screenshot, sponsored label, rating bar, title,
		// description. The button is also placed below the screenshot, aligned right, so it sits
		// level with the sponsored label.
		sponsorLayout.addRule(RelativeLayout.BELOW, screenshot.getId());
		sponsorLayout.setMargins(DimensionUtils.dpToPx(10, context), DimensionUtils.dpToPx(5, context), 0, 0);

		sponsoredText.setLayoutParams(sponsorLayout);

		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);

		DimensionUtils.assignViewId(ratingBar);

		ratingBar.setIsIndicator(true);

		LayoutParams ratingBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ratingBarParams.addRule(RelativeLayout.BELOW, sponsoredText.getId());
		ratingBarParams.setMargins(DimensionUtils.dpToPx(8, context), DimensionUtils.dpToPx(2, context), 0, 0);

		ratingBar.setLayoutParams(ratingBarParams);

		// A rating of 0 or less hides the bar with GONE. RelativeLayout then follows the bar's own
		// BELOW rule, so the title sits directly under the sponsored label.
		if (info.rating > 0)
		{
			ratingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			ratingBar.setVisibility(View.GONE);
		}

		titleText = new TextView(context);

		DimensionUtils.assignViewId(titleText);

		titleText.setTextColor(Color.parseColor("#44444f"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleText.setTypeface(null, Typeface.BOLD);

		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(DimensionUtils.dpToPx(10, context), DimensionUtils.dpToPx(5, context), 0, 0);
		titleParams.addRule(RelativeLayout.BELOW, ratingBar.getId());
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleText.setLayoutParams(titleParams);

		descriptionText = new TextView(context);
		DimensionUtils.assignViewId(descriptionText);
		descriptionText.setTextColor(Color.parseColor("#44444f"));
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		descriptionText.setTypeface(null, Typeface.NORMAL);

		LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		descriptionParams.setMargins(DimensionUtils.dpToPx(10, context), 0, DimensionUtils.dpToPx(5, context), DimensionUtils.dpToPx(10, context));

		descriptionParams.addRule(RelativeLayout.BELOW, titleText.getId());
		descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		descriptionText.setLayoutParams(descriptionParams);

		ctaButton = new Button(context);
		DimensionUtils.assignViewId(ctaButton);
		// setAllCaps exists only from API 14, so older devices keep the theme's default
		// capitalisation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			ctaButton.setAllCaps(false);
		}
		ctaButton.setTextColor(Color.WHITE);
		ctaButton.setPadding(DimensionUtils.dpToPx(5, context), 0, DimensionUtils.dpToPx(5, context), 0);
		ctaButton.setShadowLayer(0.2f, 0, 1, Color.TRANSPARENT);
		// The button is made not clickable and not focusable so taps fall through to the card's
		// click listener; it only works as a label.
		ctaButton.setClickable(false);
		ctaButton.setFocusable(false);
		ctaButton.setFocusableInTouchMode(false);

		ctaButton.setGravity(Gravity.CENTER);
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable, which does the same.
		if (Build.VERSION.SDK_INT >= 16)
		{
			ctaButton.setBackground(createStateDrawable(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		}
		else
		{
			ctaButton.setBackgroundDrawable(createStateDrawable(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		}

		// The button has a fixed height of 25 dp; its width follows the text.
		LayoutParams ctaButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DimensionUtils.dpToPx(25, context));
		ctaButtonParams.addRule(RelativeLayout.BELOW, screenshot.getId());
		ctaButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ctaButtonParams.setMargins(0, DimensionUtils.dpToPx(5, context), DimensionUtils.dpToPx(15, context), 0);

		ctaButton.setLayoutParams(ctaButtonParams);

		container.addView(screenshot);
		container.addView(titleText);
		container.addView(descriptionText);
		container.addView(ctaButton);
		container.addView(sponsoredText);
		container.addView(ratingBar);
		addView(container);

		// The whole card is the click target. It reports the click on the native ad, then opens the
		// landing URL.
		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// info.inMobiNativeAd must be set before the card is clicked, and both native
				// classes set it before calling populate.
				InMobiNative inMobiNativeAd = info.inMobiNativeAd;
				Log.d(tag, "InMobinative from Native Ad: " + inMobiNativeAd.toString());
				inMobiNativeAd.reportAdClick();
				String landingURL = "";

				if (!info.landingUrl.startsWith("https://") && !info.landingUrl.startsWith("http://"))
				{
					landingURL = "http://" + info.landingUrl;
				}
				else
				{
					landingURL = info.landingUrl;
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(landingURL));
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);
			}
		});

		if (info.mediaInfo != null && info.mediaInfo.url != null && !TextUtils.isEmpty(info.mediaInfo.url))
		{
			// Picasso loads the image in the background and fills the screenshot view later.
			// noFade shows it without the fade-in animation.
			RequestCreator square1 = Picasso.with(context)
					.load(info.mediaInfo.url);
			square1.noFade();
			square1.into(screenshot, null);
		}
		else
		{
			Logger.debug(tag, "Inmobi screenshot load null");
		}

		// A null title, description or button text becomes empty text, so the view never shows
		// "null".
		titleText.setText(info.title != null ? info.title : "");
		descriptionText.setText(info.description != null ? info.description : "");
		ctaButton.setText(info.install != null ? info.install : "");

		// The rating is set only when it is positive, matching the visibility chosen above.
		if (info.rating > 0)
		{
			ratingBar.setRating(info.rating);
		}
	}
}
