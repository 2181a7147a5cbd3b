/*
 * Implements the keyboard's top toolbar of theme, GIF, shuffle, sticker and search buttons, plus a
 * slot that can hold a native ad. onFinishInflate must run first. It finds the children, applies
 * themed icons or a tint, and fills the parallel topBarViews and prefKeys lists. It then sets
 * per-button visibility from preferences and registers the view as a preference listener, so later
 * top_bar_* changes reapply that visibility. onDraw turns on red-dot badges from preference flags
 * and remote config, and onVisibilityChanged swaps in a cached ad for users who are neither pro
 * nor ads-pro. onClick either launches activities or sends synthetic key codes through the
 * KeyboardActionListener given to setKeyboardActionListener.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.SuggestionBarAdCache;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.mopub.nativeads.NativeAd;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayList;

public class TopSuggestionSettingView extends LinearLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    /**
     * Filled by onFinishInflate in the order theme, gif, shuffle, sticker, search; every entry may
     * receive the iconColor tint.
     */
    public ArrayList<ImageButton> imageButtons = new ArrayList<>();
    /**
     * Assigned only by the two-argument constructor, after delegation. Preference, billing and
     * event calls across the class read this field.
     */
    Context context;
    private ImageButton themeButton;
    private ImageButton gifButton;
    private ImageButton shuffleButton;
    private ImageButton searchButton;
    private ImageButton stickerButton;
    private LinearLayout adContainer;
    private View themeView;
    private View gifView;
    private View shuffleView;
    private View searchView;
    private View stickerView;
    private View themeClickLayout;
    private View gifClickLayout;
    private View shuffleClickLayout;
    private View searchClickLayout;
    private View stickerClickLayout;
    private KeyboardActionListener keyboardActionListener;
    private ImageView shuffleRedPoint;
    private ImageView searchRedPoint;
    private ImageView stickerRedPoint;
    /**
     * topBarViews and prefKeys are parallel lists: index i of one pairs with index i of the other,
     * so entries must be added and removed together.
     */
    private ArrayList<View> topBarViews = new ArrayList<>();
    private ArrayList<String> prefKeys = new ArrayList<>();
    private Drawable themeDrawable;
    private Drawable gifDrawable;
    private Drawable emoticonDrawable;
    private Drawable adDrawable;
    private Drawable searchDrawable;
    private Drawable stickerDrawable;
    /**
     * Tint for the buttons. It is taken from the style and replaced by the external theme's
     * candidate_normal color when such a theme is present.
     */
    private int iconColor;

    public TopSuggestionSettingView(Context context, AttributeSet attrs) {
        // Delegates with the keyboard style attribute as the default. The context field is set
        // only after that call returns, so nothing in the three-argument constructor may use it.
        this(context, attrs, com.brinefen.keyboard.R.attr.mainKeyboardViewStyle);
        this.context = context;
    }

    public TopSuggestionSettingView(final Context context, final AttributeSet attrs,
                                    final int defStyle) {
        super(context, attrs, defStyle);
        // The style resource is the fallback when neither the XML nor the theme attribute supplies
        // values.
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                R.styleable.SuggestionStripView, defStyle,
                com.brinefen.keyboard.R.style.SuggestionStripView);
        {
            // Reads the color at styleable index 3, with 0 when absent.
            iconColor = keyboardViewAttr.getColor(3, 0);
        }
        // TypedArray instances are pooled, so this one is recycled as soon as the color is read.
        keyboardViewAttr.recycle();
        if (ThemeResources.hasExternalTheme(getContext())) {
            iconColor = ThemeResources.getColor(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "candidate_normal");
        }

    }

    /**
     * Runs on each draw pass and only ever turns badges on; hiding them is left to onClick and
     * onVisibilityChanged. It reads adContainer and shuffleButton, so onFinishInflate must have
     * run first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        searchRedPoint = (ImageView) findViewById(com.brinefen.keyboard.R.id.search_red_point);
        stickerRedPoint = (ImageView) findViewById(com.brinefen.keyboard.R.id.sticker_red_point);
        shuffleRedPoint = (ImageView) findViewById(com.brinefen.keyboard.R.id.shuffle_red_point);
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The shuffle badge needs all four conditions: new user, not pro, not ads-pro, and shuffle
        // never clicked. It is also held back while the ad container is showing, because the ad
        // takes over the shuffle slot.
        if (EventTracker.isNewUser(context) && !BillingHelper.isPro(context) && !BillingHelper.isAdsPro()
                && !sharedPrefs.getBoolean("pref_suggestion_bar_shuffle_clicked", false)) {
            if (shuffleRedPoint != null && adContainer.getVisibility() != VISIBLE) {
                shuffleRedPoint.setVisibility(View.VISIBLE);
            }
        }

        // The sticker badge is for users who are not new and have not yet tapped sticker; onClick
        // records that tap.
        if (!EventTracker.isNewUser(context)
                && !sharedPrefs.getBoolean("pref_suggestion_bar_sticker_for_old_user_clicked",
                false)) {
            if (stickerRedPoint != null) {

                stickerRedPoint.setVisibility(View.VISIBLE);

            }
        }

        // The remote config value decides which trending flag can light the search badge. "1" uses
        // pref_search_trending_update, "2" uses pref_search_trending_another_style_update, and any
        // other value uses neither. Example: with style "2", search already used and the
        // another-style flag true, the first check fails and the third one shows the badge.
        String stickerStyle = RemoteConfigManager.getInstance().remoteConfig.getString("int_search_style");

        // no search used --> show red point
        if (!sharedPrefs.getBoolean("pref_search_used", false)
                || (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_search_trending_update", false) && "1".equalsIgnoreCase(stickerStyle))
                || (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_search_trending_another_style_update", false) && "2".equalsIgnoreCase
                (stickerStyle))) {
            if (searchRedPoint != null) {

                searchRedPoint.setVisibility(View.VISIBLE);

            }
        }

        // Pro and ads-pro users get an emoticon icon in the shuffle slot: the themed one if
        // available, else the built-in white one. Other users get the themed ad icon only when one
        // exists. This repeats on every draw the choice made in onFinishInflate.
        if (BillingHelper.isPro(context) || BillingHelper.isAdsPro()) {
            if (emoticonDrawable != null) {
                ImageView shuffleImageView = (ImageView) findViewById(com.brinefen.keyboard.R.id.shuffle);
                shuffleImageView.setImageDrawable(emoticonDrawable);
            } else {
                ImageView shuffleImageView = (ImageView) findViewById(com.brinefen.keyboard.R.id.shuffle);
                shuffleImageView.setImageResource(com.brinefen.keyboard.R.drawable.ic_emoticon_white);
            }
        } else {
            if (adDrawable != null) {
                shuffleButton.setImageDrawable(adDrawable);
            }
        }
    }


    /**
     * Registers first so that later top_bar_* changes reach onSharedPreferenceChanged, then wires
     * up the children. All findViewById lookups below require the inflated children to be present.
     */
    @Override
    protected void onFinishInflate() {
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // With an external theme, each of the six icons is looked up by name. Any icon not
        // supplied stays null, and its button keeps its layout icon.
        if (ThemeResources.hasExternalTheme(getContext())) {
            themeDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_theme");
            gifDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_gif");
            emoticonDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_emoticons");
            adDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_ad");
            stickerDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_sticker");
            searchDrawable = ThemeResources.getDrawable(getContext(),
                    ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_search");
        }

        themeButton = (ImageButton) findViewById(com.brinefen.keyboard.R.id.theme);
        if (themeDrawable != null) {
            themeButton.setImageDrawable(themeDrawable);
        }
        imageButtons.add(themeButton);
        themeView = findViewById(com.brinefen.keyboard.R.id.theme_view);
        topBarViews.add(themeView);
        prefKeys.add("top_bar_theme");

        gifButton = (ImageButton) findViewById(com.brinefen.keyboard.R.id.gif);
        if (gifDrawable != null) {
            gifButton.setImageDrawable(gifDrawable);
        }
        imageButtons.add(gifButton);
        gifView = findViewById(com.brinefen.keyboard.R.id.top_gif_view);
        topBarViews.add(gifView);
        prefKeys.add("top_bar_gif");

        shuffleButton = (ImageButton) findViewById(com.brinefen.keyboard.R.id.shuffle);
        // Pro and ads-pro users see the emoticon icon here and everyone else sees the ad icon,
        // each only when the theme provides it.
        if (BillingHelper.isPro(context) || BillingHelper.isAdsPro()) {
            if (emoticonDrawable != null) {
                shuffleButton.setImageDrawable(emoticonDrawable);
            }
        } else {
            if (adDrawable != null) {
                shuffleButton.setImageDrawable(adDrawable);
            }
        }

        imageButtons.add(shuffleButton);
        // Looked up here because onDraw and onVisibilityChanged read it later.
        adContainer = (LinearLayout) findViewById(com.brinefen.keyboard.R.id.ad);
        shuffleView = findViewById(com.brinefen.keyboard.R.id.shuffle_view);
        topBarViews.add(shuffleView);
        prefKeys.add("top_bar_shuffle");

        stickerButton = (ImageButton) findViewById(com.brinefen.keyboard.R.id.sticker);
        if (stickerDrawable != null) {
            stickerButton.setImageDrawable(stickerDrawable);
        }
        imageButtons.add(stickerButton);
        stickerView = findViewById(com.brinefen.keyboard.R.id.top_sticker_view);
        topBarViews.add(stickerView);
        prefKeys.add("top_bar_sticker");

        searchButton = (ImageButton) findViewById(com.brinefen.keyboard.R.id.search);
        if (searchDrawable != null) {
            searchButton.setImageDrawable(searchDrawable);
        }
        imageButtons.add(searchButton);
        searchView = findViewById(com.brinefen.keyboard.R.id.search_view);

        // When search is disabled, the view is hidden with GONE and kept out of the parallel
        // lists, so the visibility loops below never bring it back.
        if (PromotionUtils.isSearchDisabled(context)) {
            searchView.setVisibility(View.GONE);
            topBarViews.remove(searchView);
            // if we remove the search view, we should remove the search pref key
            prefKeys.remove("top_bar_search");

        } else {
            topBarViews.add(searchView);
            prefKeys.add("top_bar_search");
        }
        // If any one of the six themed icons is missing, every button is tinted, including those
        // with a themed icon. Without an external theme all six are null, so all buttons get
        // iconColor.
        for (ImageButton imageButton : imageButtons) {
            if (themeDrawable == null || gifDrawable == null || emoticonDrawable == null
                    || adDrawable == null || stickerDrawable == null || searchDrawable == null) {
                imageButton.setColorFilter(iconColor);
            }
        }
        themeClickLayout = findViewById(com.brinefen.keyboard.R.id.theme_click_layout);
        shuffleClickLayout = findViewById(com.brinefen.keyboard.R.id.shuffle_click_layout);
        stickerClickLayout = findViewById(com.brinefen.keyboard.R.id.sticker_click_layout);

        gifClickLayout = findViewById(com.brinefen.keyboard.R.id.gif_click_layout);
        searchClickLayout = findViewById(com.brinefen.keyboard.R.id.search_click_layout);
        // All five click areas share this listener; onClick tells them apart by view id.
        themeClickLayout.setOnClickListener(this);
        shuffleClickLayout.setOnClickListener(this);
        stickerClickLayout.setOnClickListener(this);
        gifClickLayout.setOnClickListener(this);
        searchClickLayout.setOnClickListener(this);

        // top_bar_hide_all overrides the per-button keys; INVISIBLE keeps each button's space in
        // the row.
        if (sharedPrefs.getBoolean("top_bar_hide_all", false)) {

            for (View v : topBarViews) {

                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }

        } else {

            // Each view is shown unless its paired key is stored as false; keys that were never
            // written default to visible.
            int size = topBarViews.size();
            for (int i = 0; i < size; i++) {
                View v = topBarViews.get(i);
                String key = prefKeys.get(i);

                // A null view returns from the whole method, so later entries keep their current
                // visibility and super.onFinishInflate below is not reached.
                if (v == null) {
                    return;
                }

                boolean isShow = sharedPrefs.getBoolean(key, true);

                if (isShow) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

        super.onFinishInflate();

    }

    /**
     * Acts only when this view becomes visible. It first loads a remote shuffle icon. Then, for
     * users who are neither pro nor ads-pro, it places the cached native ad in the shuffle slot.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            String shufflePng = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("pref_top_bar_shuffle_icon_info", "");
            // An empty stored value keeps the current icon. Otherwise Glide shows the gift card
            // drawable while loading and on failure.
            if (!TextUtils.isEmpty(shufflePng)) {
                Glide.with(getContext())
                        .load(shufflePng)
                        .placeholder(com.brinefen.keyboard.R.drawable.ic_wallet_giftcard_white)
                        .error(com.brinefen.keyboard.R.drawable.ic_wallet_giftcard_white)
                        .dontAnimate()
                        .into(shuffleButton);
            }

            // Pro and ads-pro users get no ad, but the remote icon load above still runs for them.
            if (BillingHelper.isPro(context) || BillingHelper.isAdsPro()) {
                return;
            }
            // A present ad gets a fresh view each time. The view is created, rendered and
            // prepared, and it gets a listener that logs impressions and clicks.
            NativeAd ad = SuggestionBarAdCache.getInstance().nativeAd.get();
            if (ad != null) {
                View adView = ad.createAdView(getContext(), null);
                ad.renderAdView(adView);
                ad.prepare(adView);
                ad.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {

                    @Override
                    public void onImpression(View view) {
                        EventTracker.logEvent(context, "suggestion_bar_ad_impression");

                    }

                    @Override
                    public void onClick(View view) {
                        EventTracker.logEvent(context, "suggestion_bar_ad_clicked");

                    }

                    @Override
                    public void setSwipe(boolean allowSwipe) {
                    }
                });
                // Old ad views are cleared first so that only one ad sits in the container. The
                // shuffle button and its badge are hidden while the ad fills the slot.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(VISIBLE);
                if (shuffleButton != null) {
                    shuffleButton.setVisibility(GONE);
                }
                if (shuffleRedPoint != null) {
                    shuffleRedPoint.setVisibility(GONE);
                }
            } else {
                // When no ad is cached now but one is still showing from before, the shuffle
                // button stays hidden; nothing here hides the container again.
                if (adContainer.getVisibility() == VISIBLE) {

                    if (shuffleButton != null) {
                        shuffleButton.setVisibility(GONE);
                    }
                    if (shuffleRedPoint != null) {
                        shuffleRedPoint.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Precondition for every branch: the listener given to setKeyboardActionListener must be a
     * LatinIME, because each branch casts it before any check.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Hides the keyboard, then opens the setup screen in a new task. Android needs that
            // flag when an activity is started from a context that is not an Activity.
            case com.brinefen.keyboard.R.id.theme_click_layout:
                ((LatinIME) keyboardActionListener).requestHideSelf(0);
                final Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_TopMenu", true);
                context.startActivity(intent);

                if (keyboardActionListener instanceof LatinIME) {
                    EventTracker.logEvent(context, "Suggestion_Theme");
                }
                break;
            // Closes the top menu popup, then replays a full key tap for code -33 through the
            // listener: press, code input, release.
            case com.brinefen.keyboard.R.id.gif_click_layout:
                ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                keyboardActionListener.onPressKey(-33, 0, true);
                keyboardActionListener.onCodeInput(-33, -1, -1);
                keyboardActionListener.onReleaseKey(-33, false);

                if (keyboardActionListener instanceof LatinIME) {
                    EventTracker.logEvent(context, "Suggestion_Gif");
                }
                break;
            case com.brinefen.keyboard.R.id.shuffle_click_layout:
                // Users who are neither pro nor ads-pro get the shuffle promotion, with separate
                // events for new and returning users. Pro and ads-pro users get a key tap with
                // code -14 instead.
                if (!BillingHelper.isPro(context) && !BillingHelper.isAdsPro()) {
                    ((LatinIME) keyboardActionListener).requestHideSelf(0);
                    PromotionUtils.showShuffle(context);
                    if (keyboardActionListener instanceof LatinIME) {

                        if (EventTracker.isNewUser(context)) {
                            //new user's events
                            EventTracker.logEvent(context, "Suggestion_Shuffle_NewUser");
                        } else {
                            EventTracker.logEvent(context, "Suggestion_Shuffle");
                        }
                    }
                } else {
                    ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                    keyboardActionListener.onPressKey(-14, 0, true);
                    keyboardActionListener.onCodeInput(-14, -1, -1);
                    keyboardActionListener.onReleaseKey(-14, false);
                    if (keyboardActionListener instanceof LatinIME) {
                        EventTracker.logEvent(context, "Suggestion_Emoticon");
                    }
                }
                // Both paths clear the badge and store the click flag, which keeps onDraw from
                // showing the badge again.
                if (shuffleRedPoint != null) {

                    shuffleRedPoint.setVisibility(View.GONE);

                }
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("pref_suggestion_bar_shuffle_clicked", true).apply();
                break;

            // Records that search was used and clears the trending flag for the current style.
            // Together these turn off every search badge condition in onDraw until a flag is set
            // again.
            case com.brinefen.keyboard.R.id.search_click_layout:
                ((LatinIME) keyboardActionListener).requestHideSelf(0);

                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("pref_search_used", true)
                        .apply();

                // Any value other than "2" clears pref_search_trending_update instead.
                boolean useSearchStyle2 = "2".equalsIgnoreCase(RemoteConfigManager.getInstance()
                        .remoteConfig.getString("int_search_style"));

                if (useSearchStyle2) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_search_trending_another_style_update", false)
                            .apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_search_trending_update", false)
                            .apply();
                }


                if (searchRedPoint != null) {

                    searchRedPoint.setVisibility(View.GONE);

                }
                if (keyboardActionListener instanceof LatinIME) {
                    EventTracker.logEvent(context, "Suggestion_Search");

                }

                // Starts the search screen by class name inside this app's own package. The return
                // ends the handler just as break would.
                Intent intentSearch = new Intent(Intent.ACTION_MAIN);
                intentSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSearch.setClassName(getContext().getPackageName(), "emoji.keyboard.searchbox.SearchActivity");
                getContext().startActivity(intentSearch);

                return;

            // Sends key code -34 as a full key tap. For users who are not new, it also clears the
            // sticker badge and records the tap, matching the conditions onDraw checks.
            case com.brinefen.keyboard.R.id.sticker_click_layout:
                ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                keyboardActionListener.onPressKey(-34, 0, true);
                keyboardActionListener.onCodeInput(-34, -1, -1);
                keyboardActionListener.onReleaseKey(-34, false);
                if (keyboardActionListener instanceof LatinIME) {
                    EventTracker.logEvent(context, "Suggestion_Sticker");
                }
                if (!EventTracker.isNewUser(context)) {
                    if (stickerRedPoint != null) {

                        stickerRedPoint.setVisibility(View.GONE);

                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("pref_suggestion_bar_sticker_for_old_user_clicked", true)
                            .apply();
                }
                break;
        }

    }

    /**
     * Must be called before any click reaches onClick, which casts and calls this listener.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {

        keyboardActionListener = listener;

    }

    /**
     * Reacts only to the listed keys. Any of them triggers a full reapply of visibility from the
     * current stored values rather than an update of a single view.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {

        if ("top_bar_hide_all".equals(key)
                || "top_bar_gif".equals(key)
                || "top_bar_theme".equals(key)
                || "top_bar_search".equals(key)
                || "top_bar_shuffle".equals(key)
                || "top_bar_sticker".equals(key)
                || "top_bar_translation".equals(key)) {

            // Turning hide_all on hides every view. Any other listed change, including hide_all
            // being turned off, reapplies each paired key. Example: hide_all set to false while
            // top_bar_gif is false leaves gif invisible and the views whose keys are unset
            // visible.
            if ("top_bar_hide_all".equals(key)
                    && prefs.getBoolean(key, false)) {

                for (View v : topBarViews) {
                    // A null entry ends the method, leaving later views as they were.
                    if (v == null) {
                        return;
                    }
                    v.setVisibility(View.INVISIBLE);
                }

            } else {

                int size = topBarViews.size();
                for (int i = 0; i < size; i++) {
                    View v = topBarViews.get(i);
                    String currentKey = prefKeys.get(i);

                    if (v == null) {
                        return;
                    }

                    boolean isShow = prefs.getBoolean(currentKey, true);

                    if (isShow) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }

                }
            }

        }

    }

    /**
     * Returns the tint resolved in the constructor, from the style or from the external theme.
     */
    public int getIconColor() {

        return iconColor;

    }
}
