/*
 * Shows one page of the emoji keyboard as a grid of emoji tiles and turns taps into keyboard
 * input. The host inflates the layout, sets the page type, recent manager, listeners and
 * multi-colour flag, and then calls setEmojiArray, which builds the item list and the adapter from
 * those settings. Each EmojiItem holds an emoji string and a flag that marks a chosen skin-colour
 * variant. Items are matched by base key, the first dash-separated part of the EmojiCodes id.
 * Variant picks made in the popup replace the tile in place, go into the recent list, and are
 * saved as Gson JSON in default SharedPreferences so later pages show them. The recent page (type
 * 0) is rebuilt from the recent manager through notifyDataSetChanged.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.android.inputmethod.keyboard.internal.EmojiCodes;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageView extends RelativeLayout {

	/**
	 * Backs the grid on the emoji page; only one of the two adapters is created, depending on
	 * mPageType.
	 */
	private EmojiAdapter mAdapter = null;
	/**
	 * Backs the grid on the recent page; it is replaced by a new instance each time
	 * notifyDataSetChanged runs.
	 */
	private EmojiAdapter mRecentAdapter = null;
	private RecyclerView mGridView = null;

	/**
	 * Looked up only on the recent page in setEmojiArray; notifyDataSetChanged shows it when there
	 * are no recent emojis.
	 */
	private View mEmojiRecentBg = null;

	private EmojiClickListener mOnEmojiClickListener;

	private int mKeyTextColor;
	private KeyboardActionListener mKeyboardActionListener;
	private Context mContext = null;

	/**
	 * The click handlers and refreshCurrentPage call this without a null check, so it must be set
	 * before any tile can be tapped.
	 */
	private EmojiView.RecentEmojiManager mRecentManager = null;
	// 0: recent page, 1: emoji page
	private int mPageType = 1;

    /**
     * Set to true the first time a variant is picked from the popup, so the prompt view is shown
     * only once.
     */
    private static final String PREF_LONG_CLICK_PROMPT = "long_click_prompt";
    private View mPromptView;

	/**
	 * Holds a JSON list of EmojiItem entries, one per base key, that records the variant last
	 * chosen for each emoji.
	 */
	private static final String PREF_MULTI_COLOR_EMOJIS = "multi_color_emojis";

	/**
	 * Read by getEmojiList, so it must be set before setEmojiArray or notifyDataSetChanged for
	 * saved variants to appear.
	 */
	private boolean mIsSupportMultiColorEmoji;

	/**
	 * The same list object is handed to the current adapter, so refreshCurrentPage can edit its
	 * items in place and then notify the adapter.
	 */
	private List<EmojiItem> mEmojiList;

	private String[] mEmojiEvents = {"Defaultemoji_Skin", "Emoji_LightSkin",
	"Emoji_ Medium-lightSkin", "Emoji_MediumSkin",
	"Emoji_Medium-darkSkin","Emoji_DarkSkin" };


	/**
	 * The variant popup that is currently open, or null; opening a new one overwrites the
	 * reference.
	 */
	private PopupWindow mPopupWindow;
	
	public void setKeyboardActionListener(KeyboardActionListener listener) {
		this.mKeyboardActionListener = listener;
	}

	public void setRecentManager(EmojiView.RecentEmojiManager mRecentManager) {
		this.mRecentManager = mRecentManager;
	}

	public void setPageType(int type) {
		this.mPageType = type;
	}

	public void setSupportMultiColorEmoji(boolean supportMultiColorEmoji) {
		this.mIsSupportMultiColorEmoji = supportMultiColorEmoji;
	}

	/**
	 * Style "2" is the default. In setEmojiArray it selects the native spacing dimension, and in
	 * getMultiColorEmojis it selects this package's own variant arrays.
	 */
	private String getCurrentEmojiStyle() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).
			getString("kbd_emoji_style", "2");
	}

	public EmojiPageView(Context context, AttributeSet attrs) {
		this(context, attrs, com.brinefen.keyboard.R.attr.emojiPalettesViewStyle);
	}

    /**
     * changedView can be this view or an ancestor. Dismissing here keeps a variant popup from
     * floating over a page that is no longer visible. Clearing the field tells later isShowing
     * checks that no popup is open.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE &&
                mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
	
	/**
	 * Takes the key text colour from the keyboard key style. An installed theme package overrides
	 * it, and the adapter uses the result when custom colours do not apply.
	 */
	public EmojiPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		final TypedArray keyTextAttr = context.obtainStyledAttributes(attrs,
				R.styleable.Keyboard_Key, defStyle, com.brinefen.keyboard.R.style.KeyboardView);
		
		// attribute index 26 holds the key text color
		mKeyTextColor = keyTextAttr.getColor(26, 0);
		
		if(ThemeResources.hasThemePackage(getContext()))
			mKeyTextColor = ThemeResources.loadColor(getContext(), ThemeResources.getThemePackage(getContext()), "keyTextColor");

		// Recycled only after both colour reads, because the TypedArray cannot be used after
		// recycle.
		keyTextAttr.recycle();
	}

	/**
	 * Must run after the layout is inflated, because it looks up child views, and after the
	 * setters, because it reads mPageType, mRecentManager and mIsSupportMultiColorEmoji. On the
	 * recent page the emojis argument is ignored. If no recent manager is set, the grid gets no
	 * adapter.
	 */
	public void setEmojiArray(String[] emojis) {
		mGridView = (RecyclerView) findViewById(com.brinefen.keyboard.R.id.emoji_gridview);
		mGridView.setHasFixedSize(true);
		int columnCount = getResources().
			getInteger(com.brinefen.keyboard.R.integer.emojiview_column);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
				columnCount, GridLayoutManager.VERTICAL, false);
		mGridView.setLayoutManager(layoutManager);

		int spacing = getCurrentEmojiStyle().equals("2") ?
			getResources().getDimensionPixelSize(com.brinefen.keyboard.R.dimen.emoji_category_page_vertical_spacing_native) :
			getResources().getDimensionPixelSize(com.brinefen.keyboard.R.dimen.emoji_category_page_vertical_spacing_app);
		SpacingDecoration decoration = new SpacingDecoration(spacing);
		mGridView.addItemDecoration(decoration);
		
		// Page type 0 reads its emojis from the recent manager; any other value shows the supplied
		// array.
		if (mPageType == 0) {
			if (mRecentManager != null) {
				mEmojiRecentBg = findViewById(com.brinefen.keyboard.R.id.emoji_recent_bg);
				mEmojiList = getEmojiList(getRecentEmojiArray());
				mRecentAdapter = new EmojiAdapter(mEmojiList);
				mGridView.setAdapter(mRecentAdapter);
			}
		} else {
			mEmojiList = getEmojiList(emojis);
			mAdapter = new EmojiAdapter(mEmojiList);
			mGridView.setAdapter(mAdapter);
		}
	}

    public void setOnEmojiClickListener( EmojiClickListener onEmojiClickListener) {
		this.mOnEmojiClickListener = onEmojiClickListener;
	}

	/**
	 * Returns the variant array resource named "emoji_" plus the base key. For example, an id
	 * "abc-def" looks up "emoji_abc". Style "2" returns null below Android N, which hides the more
	 * indicator. Other styles read from the package stored under "kbd_emoji_pkg", defaulting to
	 * this app's package.
	 */
	private String[] getMultiColorEmojis(String emojiStyle, String emojiId) {
		String pkgName;
		if (emojiStyle.equals("2")) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return null;
			}
			pkgName = mContext.getPackageName();
		} else {
			pkgName = PreferenceManager.getDefaultSharedPreferences(mContext).
				getString("kbd_emoji_pkg", mContext.getPackageName());
		}
		return ThemeResources.loadStringArray(this.getContext(), pkgName, "emoji_" + EmojiCodes.getEmojiId(emojiId).split("-")[0]);
	}
	
	/**
	 * Builds one tappable EmojiconView per variant in an inflated panel and shows it as a popup
	 * over the anchor tile. The caller stores the returned window in mPopupWindow.
	 */
	private PopupWindow showMoreEmojis(View anchorView, final String[] emojisArray) {
		LinearLayout emojiPanel = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(com.brinefen.keyboard.R.layout.popub_emoji_panel, null);
		for (final String emoji : emojisArray) {
			EmojiconView emojiIcon = new EmojiconView(mContext);
			String emojiId = "";
            int emojiSize = 22;
			String emojiStyle = getCurrentEmojiStyle();
			String iconText = null;
			try {
				// Called only to test whether the string parses as an emoji code. A
				// NumberFormatException sends the entry down the plain-text path with the smaller
				// 22sp size.
				EmojiCodes.getPrimaryCode(emoji);
				iconText = EmojiCodes.getDisplayText(emoji, emojiStyle);
				emojiId = EmojiCodes.getEmojiId(emoji);
                emojiSize = 28;
			} catch (NumberFormatException nfe) {
				iconText = emoji;
			}
			emojiIcon.setmEmojiStyle(emojiStyle);
			emojiIcon.setmEmojiId(emojiId);
			emojiIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, emojiSize);
			emojiIcon.setText(iconText);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 20);
			emojiIcon.setLayoutParams(params);
			final String label = iconText;
			emojiIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A variant tap types the variant, closes the popup, and puts the variant into
					// the current page and the recent list. It then saves the choice, and shows
					// either the one-time prompt or the shortcut callback.
					int primaryCode;
					String output;
					try {
						primaryCode = EmojiCodes.getPrimaryCode(emoji);
						output = EmojiCodes.getOutputText(emoji);
					} catch (NumberFormatException e) {
						// -4: input the emoji as text
						primaryCode = -4;
						output = emoji;
					}
					// -4 means text input. A code goes through a press, code and release sequence,
					// so the listener sees a full key tap.
					if (primaryCode == -4) {
						mKeyboardActionListener.onTextInput(output);
					} else {
						mKeyboardActionListener.onPressKey(primaryCode, 0, true);
						mKeyboardActionListener.onCodeInput(primaryCode, -1,
								-1);
						mKeyboardActionListener.onReleaseKey(primaryCode, false);
					}
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					refreshCurrentPage(emoji);
					saveMultiColorEmojis(emoji);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    boolean promptShowed = preferences.getBoolean(PREF_LONG_CLICK_PROMPT, false);
                    // On the first variant pick the prompt replaces the shortcut callback, and the
                    // flag is saved so that later picks reach the callback.
                    if (!promptShowed && mPromptView != null) {
                        mPromptView.setVisibility(VISIBLE);
                        preferences.edit().putBoolean(PREF_LONG_CLICK_PROMPT, true).apply();
                    } else {
                        SharedPreferences mPref = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        boolean isEnableEmojiShortcut = mPref.getBoolean("boolean_enable_emoji_shortcut", true);
                        if (isEnableEmojiShortcut && mOnEmojiClickListener != null) {
                            mOnEmojiClickListener.onEmojiClick(label, emoji);
                        }
                    }
				}
			});
			emojiPanel.addView(emojiIcon);
		}

		PopupWindow popupWindow = new PopupWindow(emojiPanel,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gives the window a transparent background so that, together with setOutsideTouchable, a
		// touch outside the panel can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		int halfViewMeasuredHeight = anchorView.getMeasuredHeight();
		// The panel has not been laid out yet, so it is measured unconstrained to learn its height
		// before the offset is computed.
		emojiPanel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// showAsDropDown positions the popup below the anchor, so this offset moves it up by the
		// panel height plus the anchor height. With an 80px panel and a 100px anchor the offset is
		// -180, so the panel's bottom lines up with the anchor's top.
		int popubWindowMeasuredHeight = -(emojiPanel.getMeasuredHeight() 
				+ halfViewMeasuredHeight);
		popupWindow.showAsDropDown(anchorView, 14, popubWindowMeasuredHeight);
		
		return popupWindow;
	}
	
	/**
	 * Only the recent page responds: it rebuilds the list and adapter from the recent manager and
	 * toggles the empty background. It relies on setEmojiArray having already found mGridView and
	 * mEmojiRecentBg.
	 */
	public void notifyDataSetChanged() {
		if (mPageType == 0 && mRecentManager != null) {
			String[] emojisArray = getRecentEmojiArray();
			mEmojiList = getEmojiList(emojisArray);
			mRecentAdapter = new EmojiAdapter(mEmojiList);
			mGridView.setAdapter(mRecentAdapter);
			if (emojisArray.length == 0) {
				mEmojiRecentBg.setVisibility(View.VISIBLE);
			} else {
				mEmojiRecentBg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the manager's recent list into an array sized to match, so getEmojiList can treat it
	 * like the emoji page's input.
	 */
	private String[] getRecentEmojiArray() {
		ArrayList<String> recentEmojis = mRecentManager.getRecentEmojis();
		String[] emojisArray = new String[recentEmojis.size()];
		emojisArray = recentEmojis.toArray(emojisArray);
		return emojisArray;
	}

	/**
	 * The more icon marks a tile that has more than one variant; the click and long-click handlers
	 * use its visibility to decide what to do.
	 */
	final class EmojiViewHolder extends RecyclerView.ViewHolder {
		EmojiconView emojiIcon;
		ImageView moreIcon;

		public EmojiViewHolder(View itemView) {
			super(itemView);
			emojiIcon = (EmojiconView) itemView.findViewById(R.id.icon);
			moreIcon = (ImageView) itemView.findViewById(com.brinefen.keyboard.R.id.more);
		}
	}

	final class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		List<EmojiItem> items;

		public EmojiAdapter(List<EmojiItem> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each tile is inflated without a parent, so the root layout params from the XML are
			// not applied here.
			View view = LayoutInflater.from(getContext()).inflate(com.brinefen.keyboard.R.layout.emoji_icon, null, false);
			return new EmojiViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof EmojiViewHolder) {
				final EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
				int textColor= ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
				// Uses the user's custom key text colour when it is enabled and the stored value
				// is not 16777215; otherwise uses mKeyTextColor.
				if(ColorSettingFragment.isCustomColorEnable(getContext())&&textColor!=16777215)
				{
					viewHolder.emojiIcon.setTextColor(textColor);
				}else
				viewHolder.emojiIcon.setTextColor(mKeyTextColor);
				final EmojiItem item = items.get(position);
				String value = item.emoji;
				String emojiId = "";
				int emojiSize = 22;
				String emojiStyle = getCurrentEmojiStyle();
				String iconText = null;
				try {
					EmojiCodes.getPrimaryCode(value);
					iconText = EmojiCodes.getDisplayText(value, emojiStyle);
					emojiId = EmojiCodes.getEmojiId(value);
					emojiSize = getResources().
						getInteger(com.brinefen.keyboard.R.integer.emojiview_size);
				} catch (NumberFormatException nfe) {
					iconText = value;
				}
				viewHolder.emojiIcon.setmEmojiStyle(emojiStyle);
				viewHolder.emojiIcon.setmEmojiId(emojiId);
				viewHolder.emojiIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, emojiSize);
				viewHolder.emojiIcon.setText(iconText);
				// Looked up on every bind; the more icon is shown only when the array has at least
				// two entries.
				final String[] emojisArray = getMultiColorEmojis(emojiStyle, emojiId);
				if (emojisArray != null && emojisArray.length > 1) {
					viewHolder.moreIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.moreIcon.setVisibility(View.GONE);
				}
				final String label = iconText;
				viewHolder.itemView
					.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mKeyboardActionListener != null) {
									String emoji = item.emoji;
									int primaryCode;
									String output;
									try {
										primaryCode = EmojiCodes.getPrimaryCode(emoji);
										output = EmojiCodes.getOutputText(emoji);
									} catch (NumberFormatException nfe) {
										output = emoji;
										primaryCode = -4;
									}
									boolean multiColorEmoji = item.multiColor;
									if (primaryCode == -4) {
										if (viewHolder.moreIcon.getVisibility() == View.VISIBLE) {
											if (!multiColorEmoji) {
												mPopupWindow = showMoreEmojis(v, emojisArray);
											} else {
												mKeyboardActionListener.onTextInput(output);
											}
										} else {
											mKeyboardActionListener.onTextInput(output);
										}
									} else {
										if (viewHolder.moreIcon.getVisibility() == View.VISIBLE) {
											if (!multiColorEmoji) {
												mPopupWindow = showMoreEmojis(v, emojisArray);
											} else {
												mKeyboardActionListener.onPressKey(primaryCode, 0, true);
												mKeyboardActionListener.onCodeInput(primaryCode, -1,
													-1);
												mKeyboardActionListener.onReleaseKey(primaryCode, false);
											}
										} else {
											mKeyboardActionListener.onPressKey(primaryCode, 0, true);
											mKeyboardActionListener.onCodeInput(primaryCode, -1,
												-1);
											mKeyboardActionListener.onReleaseKey(primaryCode, false);
										}
									}
									if (mOnEmojiClickListener != null) {
										if (viewHolder.moreIcon.getVisibility() == View.VISIBLE
												&& !multiColorEmoji) {
											return;
										}
										SharedPreferences mPref = PreferenceManager
											.getDefaultSharedPreferences(mContext);
										boolean isEnableEmojiShortcut = mPref.getBoolean("boolean_enable_emoji_shortcut", true);
										if (isEnableEmojiShortcut && mOnEmojiClickListener != null) {
											mOnEmojiClickListener.onEmojiClick(label, emoji);
										}
									}
									// The base key is used so that every skin-colour variant of
									// one emoji maps to a single recent entry.
									String emotionKey = EmojiCodes.getEmojiId(emoji).split("-")[0];
									if (mPageType == 0) {
										if (viewHolder.moreIcon.getVisibility() == View.VISIBLE) {
											if (!multiColorEmoji) {
												return;
											}
											mRecentManager.addRecent(emotionKey);
										} else {
											mRecentManager.addRecent(emoji);
										}
									} else {
										if (viewHolder.moreIcon.getVisibility() == View.VISIBLE) {
											if (!multiColorEmoji) {
												return;
											}
											mRecentManager.insertRecent(emotionKey, true);
										} else {
											mRecentManager.insertRecent(emoji, true);
										}
									}
								}
							}
						});
				viewHolder.itemView
					.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Long press opens the popup even when a variant is already
								// chosen, so the user can change it. Returning true consumes the
								// event, so the click handler does not also run.
								if (viewHolder.moreIcon.getVisibility() == View.VISIBLE) {
									mPopupWindow = showMoreEmojis(v, emojisArray);
								}
								return true;
							}
						});
			}
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Receives the text shown on the tile and the raw emoji string that was tapped.
	 */
	public interface EmojiClickListener {
		void onEmojiClick(String emojiLabel, String emoji);
	}
	
	/**
	 * Splits the spacing between the top and bottom of every tile, so two rows end up separated by
	 * about the full spacing. For example, a spacing of 9 gives 4px on each side, an 8px gap,
	 * because of integer division.
	 */
	public final class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			outRect.left = 0;
			outRect.top = spacing / 2;
			outRect.right = 0;
			outRect.bottom = spacing / 2;
		}
	}

	/**
	 * Finds the first item on this page whose base key matches the chosen variant, swaps in the
	 * variant, and marks it multi-colour, so later taps type it directly. The base key is recorded
	 * as recent even when no item matches.
	 */
	private void refreshCurrentPage(String recentedEmoji) {
		String recentedEmotionKey = EmojiCodes.getEmojiId(recentedEmoji).split("-")[0];
		for (EmojiItem item : mEmojiList) {
			String preEmoji = item.emoji;
			String preEmojiKey = EmojiCodes.getEmojiId(preEmoji).split("-")[0];
			if (preEmojiKey.equals(recentedEmotionKey)) {
				item.emoji = recentedEmoji;
				item.multiColor = true;
				break;
			}
		}
		if (mPageType == 0) {
			mRecentManager.addRecent(recentedEmotionKey);
			if (mRecentAdapter != null) {
				mRecentAdapter.notifyDataSetChanged();
			}
		} else {
			mRecentManager.insertRecent(recentedEmotionKey, true);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Because EmojiItem equality compares base keys, contains and indexOf find an earlier variant
	 * of the same emoji and set replaces it, which keeps one entry per base key. When the stored
	 * list is missing, empty or unreadable, it is overwritten with a one-element list.
	 */
	private void saveMultiColorEmojis(String emoji) {
		EmojiItem emojiItem = new EmojiItem();
		emojiItem.emoji = emoji;
		emojiItem.multiColor = true;
		List<EmojiItem> emojiItems = getMultiColorEmojiList();
		if (emojiItems == null || emojiItems.isEmpty()) {
			List<EmojiItem> emojiItemList = new ArrayList<EmojiItem>();
			emojiItemList.add(emojiItem);
			SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
			preferences.edit().
				putString(PREF_MULTI_COLOR_EMOJIS, new Gson().toJson(emojiItemList)).
				apply();
		} else {
			if (!emojiItems.contains(emojiItem)) {
				emojiItems.add(emojiItem);
			}else{
				emojiItems.set(emojiItems.indexOf(emojiItem),emojiItem);
			}
			SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
			preferences.edit().
				putString(PREF_MULTI_COLOR_EMOJIS, new Gson().toJson(emojiItems))
				.apply();
		}
	}

	/**
	 * Returns null when nothing is stored or when the JSON cannot be parsed, and callers treat
	 * both cases as having no saved variants.
	 */
	private List<EmojiItem> getMultiColorEmojiList() {
		SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(mContext);
		String emojiItemsStr = preferences
			.getString(PREF_MULTI_COLOR_EMOJIS, "");
		if (!TextUtils.isEmpty(emojiItemsStr)) {
			try {
				// The anonymous subclass captures the generic List<EmojiItem> type, which Gson
				// needs in order to build EmojiItem elements instead of generic maps.
				TypeToken<List<EmojiItem>> typeToken = new TypeToken<List<EmojiItem>>() {}
				;
				List<EmojiItem> emojiItems = new Gson().fromJson(emojiItemsStr, typeToken.getType());
				return emojiItems;
			} catch (JsonParseException jpe) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Wraps each emoji as a plain item and then, when multi-colour support is on, overlays saved
	 * variants by base key.
	 */
	private List<EmojiItem> getEmojiList(String[] emojisArray) {
		List<EmojiItem> emojiItems = new ArrayList<EmojiItem>();
		for (String emoji : emojisArray) {
			EmojiItem emojiItem = new EmojiItem();
			emojiItem.emoji = emoji;
			emojiItem.multiColor = false;
			emojiItems.add(emojiItem);
		}
		if (mIsSupportMultiColorEmoji) {
			List<EmojiItem> multiColorEmojiList = getMultiColorEmojiList();
			if (multiColorEmojiList != null && !multiColorEmojiList.isEmpty()) {
				// Both branches compare every pair and copy each matching saved variant and its
				// flag onto the page item; they differ only in which list drives the outer loop.
				// In either branch, when several saved entries share an item's key, the last one
				// in the saved list wins.
				if (emojiItems.size() >= multiColorEmojiList.size()) {
					for (int i = 0; i < emojiItems.size(); i++) {
						for (int j = 0; j < multiColorEmojiList.size(); j++) {
							EmojiItem emojiItemi = emojiItems.get(i);
							String iEmoji=emojiItemi.emoji;
							EmojiItem emojiItemj = multiColorEmojiList.get(j);
							String jEmoji=emojiItemj.emoji;
							if (EmojiCodes.getEmojiId(iEmoji).split("-")[0]
								.equals(EmojiCodes.getEmojiId(jEmoji).split("-")[0])) {
								emojiItemi.emoji = jEmoji;
								emojiItemi.multiColor = emojiItemj.multiColor;
							}
						}
					}
				} else {
					for (int i = 0; i < multiColorEmojiList.size(); i++) {
						for (int j = 0; j < emojiItems.size(); j++) {
							EmojiItem emojiItemj = emojiItems.get(j);
							String jEmoji=emojiItemj.emoji;
							EmojiItem emojiItemi = multiColorEmojiList.get(i);
							String iEmoji=emojiItemi.emoji;
							if (EmojiCodes.getEmojiId(jEmoji).split("-")[0]
								.equals(EmojiCodes.getEmojiId(iEmoji).split("-")[0])) {
								emojiItemj.emoji = iEmoji;
								emojiItemj.multiColor = emojiItemi.multiColor;
							}
						}
					}
				}
			}
		}
		return emojiItems;
	}

	/**
	 * Instances are saved and read by Gson through the emoji and multiColor fields. equals ignores
	 * the variant and the flag and compares only base keys.
	 */
	final class EmojiItem {
		String emoji;
		boolean multiColor;

		@Override
		public boolean equals(Object obj) {
			if (obj == this) { 
				return true; 
			}
			if (obj instanceof EmojiItem) {
				String objEmoji = ((EmojiItem) obj).emoji;
				// A null emoji on either side makes the items unequal, even when both emojis are
				// null.
				if (objEmoji != null && emoji != null&&EmojiCodes.getEmojiId(objEmoji).split("-")[0]
					.equals(EmojiCodes.getEmojiId(emoji).split("-")[0])) {
					return true; 
				} else {
					return false; 
				}
			} else {
				return false; 
			}
		}
	}

    /**
     * The view made visible once, after the first variant is picked from the popup.
     */
    public void setPromptView(View view) {
        mPromptView = view;
    }
}
