/*
 * Builds the row of top-bar shortcut buttons above the keyboard, themes their icons, and turns
 * clicks into keyboard key events or a settings screen. Inflation binds five buttons and fills two
 * parallel lists: four layouts whose visibility can change, and their preference keys, in the
 * order theme, gif, shuffle, sticker. The layouts are shown or hidden from shared preferences
 * after inflation and again whenever a relevant key changes, and a global hide-all flag overrides
 * the per-item flags. The keyboard action listener must be set before any click, since every click
 * handler uses it.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.Util.ClickLogger;
import com.brinefen.keyboard.Util.ResourceArrayUtil;

import java.util.ArrayList;

public class TopSuggestionSettingView extends LinearLayout implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Context mContext;
	private KeyboardActionListener mKeyboardActionListener;

	/**
	 * All five buttons, used to apply the tint; destroy clears it.
	 */
	private ArrayList<ImageButton> mButtonList = new ArrayList<ImageButton>();
	/**
	 * mViewList and mPrefKeyList are index-aligned: the visibility of entry i of one is set by the
	 * key at entry i of the other.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private ArrayList<String> mPrefKeyList = new ArrayList<String>();

	private ImageButton mSearchButton;
	private ImageButton mThemeButton;
	private ImageButton mStickerButton;
	private ImageButton mShuffleButton;
	private ImageButton mGifButton;
	private ImageButton mTranslationButton;

	private View mThemeView;
	private View mStickerView;
	private View mShuffleView;
	private View mGifView;

	private ImageView mSearchNew;
	private ImageView mStickerNew;
	private ImageView mShuffleNew;
	private ImageView mGifNew;
	private ImageView mThemeNew;

	private View mStickerClickLayout;
	private View mGifClickLayout;
	private View mShuffleClickLayout;
	private View mThemeClickLayout;

	private LinearLayout mAdLayout;

	/**
	 * Button tint, read from the style attribute (0 if unset) and replaced by the theme's
	 * candidate_normal color when theme resources exist.
	 */
	private int mIconColor;

	private Drawable mThemeDrawable;
	private Drawable mStickerDrawable;
	private Drawable mGifDrawable;
	private Drawable mEmoticonsDrawable;
	private Drawable mSearchDrawable;

	public TopSuggestionSettingView(Context context, AttributeSet attrs) {
		// Delegates with the default style attribute; mContext is assigned only in this
		// constructor, after the delegate returns.
		this(context, attrs, R.attr.topSuggestionStripViewStyle);
		mContext = context;
	}

	public TopSuggestionSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the setting icon color and recycles the array right away, as TypedArray requires.
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.SuggestionStripView, defStyle,
				R.style.SuggestionStripView);
		mIconColor = a.getColor(
				R.styleable.SuggestionStripView_setting_icon_color, 0);
		a.recycle();

		if (ResourceArrayUtil.hasThemeResources(getContext())) {
			mIconColor = ResourceArrayUtil.getThemeColor(getContext(), ResourceArrayUtil.getThemeName(getContext()), "candidate_normal");
		}
	}

	public void destroy() {
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);
		mButtonList.clear();
	}

	public int getIconColor() {
		return mIconColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Badge views are looked up on every draw; mShuffleNew stays null until the first draw,
		// which onClick checks for.
		mSearchNew = (ImageView)findViewById(R.id.top_bar_search_new);
		mStickerNew = (ImageView)findViewById(R.id.top_bar_sticker_new);
		mShuffleNew = (ImageView)findViewById(R.id.top_bar_shuffle_new);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Uses the themed emoticon drawable when onFinishInflate loaded one, otherwise the
		// built-in icon.
		if (mEmoticonsDrawable != null) {
			((ImageView)findViewById(R.id.emoticon_image)).setImageDrawable(mEmoticonsDrawable);
		} else {
			((ImageView)findViewById(R.id.emoticon_image)).setImageResource(R.drawable.ic_emoticon_kk_top_menu);
		}
	}

	@Override
	protected void onFinishInflate() {
		// The listener is registered here; destroy removes it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Theme drawables are loaded only when theme resources exist; any that stay null leave the
		// layout's own icon in place.
		if (ResourceArrayUtil.hasThemeResources(getContext())) {
			mThemeDrawable = ResourceArrayUtil.getThemeDrawable(getContext(), ResourceArrayUtil.getThemeName(getContext()), "sym_keyboard_emoji_theme");
			mGifDrawable = ResourceArrayUtil.getThemeDrawable(getContext(), ResourceArrayUtil.getThemeName(getContext()), "sym_keyboard_emoji_gif");
			mEmoticonsDrawable = ResourceArrayUtil.getThemeDrawable(getContext(), ResourceArrayUtil.getThemeName(getContext()), "sym_keyboard_emoji_emoticons");
			mStickerDrawable = ResourceArrayUtil.getThemeDrawable(getContext(), ResourceArrayUtil.getThemeName(getContext()), "sym_keyboard_emoji_sticker");
			mSearchDrawable = ResourceArrayUtil.getThemeDrawable(getContext(), ResourceArrayUtil.getThemeName(getContext()), "sym_keyboard_emoji_search");
		}

		mThemeButton = (ImageButton) findViewById(R.id.top_bar_theme);
		if (mThemeDrawable != null) {
			mThemeButton.setImageDrawable(mThemeDrawable);
		}

		// Each button goes into mButtonList, and each layout with its key into the parallel lists,
		// always in the same order.
		mButtonList.add(mThemeButton);

		mThemeView = findViewById(R.id.top_bar_theme_layout);
		mViewList.add(mThemeView);
		mPrefKeyList.add("top_bar_theme");
		mGifButton = (ImageButton) findViewById(R.id.top_bar_gif);
		if (mGifDrawable != null) {
			mGifButton.setImageDrawable(mGifDrawable);
		}
		mButtonList.add(mGifButton);

		mGifView = findViewById(R.id.top_bar_gif_layout);
		mViewList.add(mGifView);
		mPrefKeyList.add("top_bar_gif");

		mShuffleButton = (ImageButton) findViewById(R.id.top_bar_shuffle);
		if (mEmoticonsDrawable != null) {
			mShuffleButton.setImageDrawable(mEmoticonsDrawable);
		}
		mButtonList.add(mShuffleButton);
		mAdLayout = (LinearLayout) findViewById(R.id.top_menu_ad);
		mShuffleView = findViewById(R.id.top_bar_shuffle_layout);
		mViewList.add(mShuffleView);
		mPrefKeyList.add("top_bar_shuffle");

		mStickerButton = (ImageButton) findViewById(R.id.top_bar_sticker);
		if (mStickerDrawable != null) {
			mStickerButton.setImageDrawable(mStickerDrawable);
		}
		mButtonList.add(mStickerButton);

		mStickerView = findViewById(R.id.top_bar_sticker_layout);
		mViewList.add(mStickerView);
		mPrefKeyList.add("top_bar_sticker");

		mSearchButton = (ImageButton) findViewById(R.id.top_bar_search);
		if (mSearchDrawable != null) {
			mSearchButton.setImageDrawable(mSearchDrawable);
		}
		mButtonList.add(mSearchButton);

		// If any of the five theme drawables is missing, every button is tinted with mIconColor,
		// themed ones too; for example, a theme lacking only the search icon still gets all five
		// buttons tinted. With all five present, no tint is applied.
		for (ImageButton ib : mButtonList) {
			if (mThemeDrawable == null || mGifDrawable == null || mEmoticonsDrawable == null
					|| mStickerDrawable == null || mSearchDrawable == null) {
				ib.setColorFilter(mIconColor);
			}
		}

		mThemeClickLayout = findViewById(R.id.top_bar_theme_click_layout);
		mShuffleClickLayout = findViewById(R.id.top_bar_shuffle_click_layout);
		mStickerClickLayout = findViewById(R.id.top_bar_sticker_click_layout);
		mGifClickLayout = findViewById(R.id.top_bar_gif_click_layout);

		// Only these four layouts take clicks, and all go to onClick; the search button gets no
		// listener here.
		mThemeClickLayout.setOnClickListener(this);
		mShuffleClickLayout.setOnClickListener(this);
		mStickerClickLayout.setOnClickListener(this);
		mGifClickLayout.setOnClickListener(this);

		// hide_all defaults to false and each item key to true, so with no saved preferences all
		// four layouts are visible. INVISIBLE keeps the space of a hidden item in the row.
		if (prefs.getBoolean("top_bar_hide_all", false)) {
			for (View v : mViewList) {
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			int size = mViewList.size();
			for (int i=0; i<size; i++) {
				View v = mViewList.get(i);
				String key = mPrefKeyList.get(i);

				// A null layout ends the loop, so later entries keep their current visibility.
				if (v == null)return;

				if (prefs.getBoolean(key, true)) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.INVISIBLE);
				}
			}
		}

		super.onFinishInflate();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked layout's id; each branch logs a click event only when the
		// listener is a LatinIME.
		switch (v.getId()) {
			case R.id.top_bar_theme_click_layout:
				((LatinIME) mKeyboardActionListener).requestHideSelf(0);
				Intent emojiSettingsIntent = new Intent(mContext, KKEmojiSetupActivity.class);
				emojiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emojiSettingsIntent.putExtra("from_TopMenu", true);
				mContext.startActivity(emojiSettingsIntent);
				if (mKeyboardActionListener instanceof LatinIME) {
					ClickLogger.logEvent(mContext, "top_suggestion_theme_btn");
				}
				break;
			case R.id.top_bar_sticker_click_layout:
				// Sends press, then code input with coordinates -1, -1, then release for code -34;
				// the gif and shuffle branches do the same with -33 and -14.
				mKeyboardActionListener.onPressKey(-34, 0, true);
				mKeyboardActionListener.onCodeInput(-34, -1, -1, false);
				mKeyboardActionListener.onReleaseKey(-34, false);
				if (mKeyboardActionListener instanceof LatinIME) {
					ClickLogger.logEvent(mContext, "top_suggestion_sticker_btn");
				}
				break;
			case R.id.top_bar_gif_click_layout: {
				LatinIME latinIme = (LatinIME) mKeyboardActionListener;
				mKeyboardActionListener.onPressKey(-33, 0, true);
				mKeyboardActionListener.onCodeInput(-33, -1, -1, false);
				mKeyboardActionListener.onReleaseKey(-33, false);
				if (mKeyboardActionListener instanceof LatinIME) {
					ClickLogger.logEvent(mContext, "top_suggestion_gif_btn");
				}
				break;
			}
			case R.id.top_bar_shuffle_click_layout: {
				LatinIME latinIme = (LatinIME) mKeyboardActionListener;
				mKeyboardActionListener.onPressKey(-14, 0, true);
				mKeyboardActionListener.onCodeInput(-14, -1, -1, false);
				mKeyboardActionListener.onReleaseKey(-14, false);
				if (mKeyboardActionListener instanceof LatinIME) {
					ClickLogger.logEvent(mContext, "top_suggestion_emoticon_btn");
				}
				// The badge is hidden only if onDraw has already looked it up.
				if (mShuffleNew != null) {
					mShuffleNew.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public void setKeyboardActionListener(KeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Search and translation have no entry in the lists, so a change to either key just
		// reapplies the four tracked layouts.
		if ("top_bar_hide_all".equals(key)
				|| "top_bar_gif".equals(key)
				|| "top_bar_theme".equals(key)
				|| "top_bar_search".equals(key)
				|| "top_bar_shuffle".equals(key)
				|| "top_bar_sticker".equals(key)
				|| "top_bar_translation".equals(key)) {
			// While hide_all is on, any listed change hides everything. Otherwise, including
			// hide_all turning off, each key is reapplied with a default of true.
			if (sharedPreferences.getBoolean("top_bar_hide_all", false)) {
				for (View v : mViewList) {
					// A null layout ends the pass early; as in onFinishInflate, later layouts keep
					// their state.
					if (v == null)return;

					v.setVisibility(View.INVISIBLE);
				}
			} else {
				int size = mViewList.size();
				for (int i=0; i<size; i++) {
					View v = mViewList.get(i);
					String k = mPrefKeyList.get(i);

					if (v == null)return;

					if (sharedPreferences.getBoolean(k, true)) {
						v.setVisibility(View.VISIBLE);
					} else {
						v.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

}
