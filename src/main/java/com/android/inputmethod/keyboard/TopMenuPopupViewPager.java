/*
 * Hosts a three-page popup panel whose pages are a TopMenuPopup, a QuickResponseContainer and a
 * ClipBoardView, switched by an icon TabPageIndicator. keyboardActionListener must be set, and
 * must be a LatinIME, before the pages are instantiated, because the adapter and the settings
 * button cast it. The clipboard page registers itself with LatinIME as the clip listener when
 * created and is unregistered when destroyed. The view also runs a one-time guide overlay and a
 * settings hint for purchased users, each dismissed permanently through a boolean preference.
 * isAttached and detachFromParent check for and remove this view in parentLayout.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.TopBarSettingsActivity;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingHelper;
import com.miriria.widget.pageindicator.IconPagerDrawableAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;

public class TopMenuPopupViewPager extends FrameLayout implements
		SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener
{
	public Context context;
	ViewPager pager;
	TopMenuPagerAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;
	KeyboardActionListener keyboardActionListener;
	private ImageView switchToKeyboardButton;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * The array length sets the page count, and its order matches the cases in instantiateItem.
	 */
	private final int[] tabIcons = { R.drawable.ic_favtab_white,
			R.drawable.ic_fast_reply_white,
			R.drawable.ic_cilpboard_white };
	ImageView guideBackground;
	private ImageView guideIcon;
	private TextView guideText;
	private TextView tryButton;
	private TextView gotButton;
	View setIndicatorView;
	FrameLayout parentLayout;

	public TopMenuPopupViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * True only when parentLayout is set and currently has this view as a child.
	 */
	public final boolean isAttached()
	{
		return (parentLayout != null)
				&& (parentLayout.indexOfChild(this) != -1);
	}

	public final void detachFromParent()
	{
		if ((parentLayout != null) && parentLayout.indexOfChild(this) != -1)
			parentLayout.removeView(this);
	}

	@Override
	protected void onFinishInflate()
	{
		pager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new TopMenuPagerAdapter();
		pager.setAdapter(pagerAdapter);

		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		int color = getResources().getColor(R.color.white_color);
		tabIndicator.setIndicatorColor(color);
		tabIndicator.setViewPager(pager);
		// Page changes reach onPageSelected through the indicator, which sets itself up on the
		// pager.
		tabIndicator.setOnPageChangeListener(this);
		tabIndicator.setUseIconIndicator(true);

		switchToKeyboardButton = (ImageView) findViewById(R.id.iv_switch_to_keyboard);
		switchToKeyboardButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				EventTracker.trackEvent(TopMenuPopupViewPager.this.context,
						"SmartBar_Keyboard");
				// Tracks the event, then removes this popup from parentLayout if it is still
				// there.
				if (isAttached())
					detachFromParent();
			}
		});
		guideBackground = (ImageView) findViewById(R.id.bg_top_menu_guide);
		guideIcon = (ImageView) findViewById(R.id.iv_top_menu_guide);
		guideText = (TextView) findViewById(R.id.tv_top_menu_guide);

		// The guide overlay shows until it has been dismissed once, unless guides are disabled.
		if (EventTracker.isGuideDisabled(this.context)
				|| (PreferenceManager.getDefaultSharedPreferences(this.context)
						.getBoolean("pref_top_menu_guide_shown", false)))
		{
			guideBackground.setVisibility(View.GONE);
			guideIcon.setVisibility(View.GONE);
			guideText.setVisibility(View.GONE);
		}
		else
		{
			guideBackground.setVisibility(View.VISIBLE);
			guideIcon.setVisibility(View.VISIBLE);
			guideText.setVisibility(View.VISIBLE);
		}

		// The background, icon and text share the same handler: hide all three and store the shown
		// flag so the guide does not return.
		guideBackground.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				guideBackground.setVisibility(View.GONE);
				guideIcon.setVisibility(View.GONE);
				guideText.setVisibility(View.GONE);
				PreferenceManager
						.getDefaultSharedPreferences(TopMenuPopupViewPager.this.context)
						.edit().putBoolean("pref_top_menu_guide_shown", true)
						.apply();
			}
		});
		guideIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				guideBackground.setVisibility(View.GONE);
				guideIcon.setVisibility(View.GONE);
				guideText.setVisibility(View.GONE);
				PreferenceManager
						.getDefaultSharedPreferences(TopMenuPopupViewPager.this.context)
						.edit().putBoolean("pref_top_menu_guide_shown", true)
						.apply();
			}
		});
		guideText.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				guideBackground.setVisibility(View.GONE);
				guideIcon.setVisibility(View.GONE);
				guideText.setVisibility(View.GONE);
				PreferenceManager
						.getDefaultSharedPreferences(TopMenuPopupViewPager.this.context)
						.edit().putBoolean("pref_top_menu_guide_shown", true)
						.apply();
			}
		});

		setIndicatorView = findViewById(R.id.set_indicator);

		tryButton = (TextView) findViewById(R.id.try_btn);
		tryButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				((LatinIME) keyboardActionListener).requestHideSelf(0);

				Intent i = new Intent(context, TopBarSettingsActivity.class);
				// The new-task flag is required to start an activity from a context that is not an
				// Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				setIndicatorView.setVisibility(View.GONE);
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("pref_top_bar_set_guide_hint", true).apply();
			}
		});

		gotButton = (TextView) findViewById(R.id.got_btn);
		gotButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				setIndicatorView.setVisibility(View.GONE);
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("pref_top_bar_set_guide_hint", true).apply();
			}
		});

		// The hint stays hidden unless the user has purchased and has not yet pressed try or got
		// it; when shown, the try button shakes to draw attention.
		setIndicatorView.setVisibility(View.GONE);

		if (BillingHelper.isPurchased(context)
				&& !PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("pref_top_bar_set_guide_hint", false)) {
			setIndicatorView.setVisibility(View.VISIBLE);
			Animation shakeAnimation = AnimationUtils.loadAnimation(this.context,
					R.anim.shake_x_slow);
			if (shakeAnimation != null)
				tryButton.startAnimation(shakeAnimation);
		}

		PreferenceManager.getDefaultSharedPreferences(context)
				.registerOnSharedPreferenceChangeListener(this);
	}

	public void setKeyboardActionListener(
			KeyboardActionListener listener)
	{
		keyboardActionListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int page)
	{
		// Maps page index 0, 1 or 2 to its tracked event name; other values send nothing.
		if (page == 0)
		{
			EventTracker.trackEvent(context, "SmartBar_Custom");
		}
		else if (page == 1)
			EventTracker.trackEvent(context, "SmartBar_QuickResonse");
		else if (page == 2)
			EventTracker.trackEvent(context, "SmartBar_Clipboard");
	}

	public final class TopMenuPagerAdapter extends PagerAdapter implements
			IconPagerDrawableAdapter
	{
		@Override
		public final int getCount()
		{
			return tabIcons.length;
		}

		/**
		 * Removing the clipboard page also clears LatinIME's clip listener, so it stops referring
		 * to the destroyed ClipBoardView.
		 */
		@Override
		public final void destroyItem(ViewGroup container,
				int position, Object object)
		{
			if ((object instanceof View))
				container.removeView((View) object);
			if (position == 2)
				((LatinIME) keyboardActionListener).setClipChangedListener(null);
		}

		/**
		 * Each page is inflated fresh and cast to its expected view type; page 0 also receives
		 * this pager so it can refer back to the popup.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View convertView = null;
			switch (position)
			{
			case 0:
				convertView = LayoutInflater.from(container.getContext())
						.inflate(R.layout.top_menu_popup, container, false);
				((TopMenuPopup) convertView)
						.setKeyboardActionListener(keyboardActionListener);
				((TopMenuPopup) convertView)
						.setTopMenuPopupViewpager(TopMenuPopupViewPager.this);
				break;
			case 1:
			{
					convertView = LayoutInflater.from(container.getContext())
							.inflate(R.layout.quick_response_container,
									container, false);
					((QuickResponseContainer) convertView)
							.setKeyboardActionListener(keyboardActionListener);
				}
				break;

			case 2:
				convertView = LayoutInflater.from(container.getContext())
						.inflate(R.layout.clip_board_view, container, false);
				((ClipBoardView) convertView)
						.setKeyboardActionListener(keyboardActionListener);
				((ClipBoardView) convertView)
						.setInputMethodService((LatinIME) keyboardActionListener);
				((LatinIME) keyboardActionListener)
						.setClipChangedListener((ClipBoardView) convertView);
				break;
			default:
				convertView = null;
				break;
			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public final boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		/**
		 * Always 0; tab icons are supplied through getIconDrawable instead.
		 */
		@Override
		public final int getIconResId(int index)
		{
			return 0;
		}

		@Override
		public final Drawable getIconDrawable(int index)
		{
			return context.getResources().getDrawable(tabIcons[index]);
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
	}
}
