/*
 * Builds the keyboard's emoji panel: a pager with one page per emoji category, a tab strip of
 * category icons, and overlays that appear over the pager. The constructor loads the category
 * emoji arrays and icons, from the selected emoji package when one is configured and otherwise
 * from built-in resources. onFinishInflate then wires the pager, inflates the overlay stubs and
 * starts a background check whose result reaches the adapter through a handler message. Page 0
 * lists recent emojis kept by RecentEmojiManager and hosts a promotion row filled by
 * updateRecentPromo. Tapping an emoji swaps the tab strip for a suggestion view, which
 * resetSuggestionView later undoes.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.internal.EmojiCodes;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;
import com.android.inputmethod.latin.utils.JsonUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.entity.EmojiPromApps;
import com.miriria.widget.pageindicator.IconPagerDrawableAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.KeyStateDrawables;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens for its own pager's page changes, for clicks on views tagged with a key code, and for
 * emoji taps reported by each EmojiPageView.
 */
public class EmojiView extends FrameLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, EmojiPageView.EmojiClickListener {

    /**
     * Not assigned in this class. Each page receives the value held at the moment instantiateItem
     * creates it, and it is cast to LatinIME in several handlers.
     */
    KeyboardActionListener keyboardActionListener;
    EmojiPagerAdapter pagerAdapter;
    TabPageIndicator tabIndicator;
    ViewPager emojiPager;
    private View addLayout;
    private ImageView addButton;
    private ImageView addButtonPoint;
    /**
     * Built-in emoji category arrays, used only when the selected emoji package has no
     * "emoji_category_name" array. Index 0 is the recent page, which matches the recent layout
     * chosen for position 0 in instantiateItem.
     */
    final int[] categoryNameResIds = new int[]{
            R.array.emoji_recents,
            R.array.emoji_faces,
            R.array.emoji_objects,
            R.array.emoji_nature,
            R.array.emoji_places,
            R.array.emoji_symbols,
            R.array.emoji_emoticons
    };

    /**
     * Built-in tab icons in the same order as categoryNameResIds, used only when the emoji package
     * has no "emoji_category_icons" array.
     */
    private static final int[] categoryIconResIds = new int[]{
            R.drawable.ic_emoji_recent_light,
            R.drawable.ic_emoji_people_light,
            R.drawable.ic_emoji_objects_light,
            R.drawable.ic_emoji_nature_light,
            R.drawable.ic_emoji_places_light,
            R.drawable.ic_emoji_symbols_light,
            R.drawable.ic_emoji_text_light
    };

    /**
     * One string array of emoji per pager page. The adapter's page count is this list's size, and
     * position N shows emojiGroups.get(N).
     */
    private List<String[]> emojiGroups = new ArrayList<String[]>();
    /**
     * Tab icons looked up by page position, so this list needs at least as many entries as
     * emojiGroups or getIconDrawable goes out of range.
     */
    private List<Drawable> categoryIcons = new ArrayList<Drawable>();
    private RecentEmojiManager recentManager = null;
    EmojiSuggestionView suggestionView;
    /**
     * Applied as a color filter to the add button while it shows the delete icon after an emoji
     * tap.
     */
    int deleteTintColor = 0;
    private TextView customText;

    private EmojiNumberView numberView;
    /**
     * Only updated when the selected page view can be found, and set to 1 at inflation when there
     * are no recent emojis.
     */
    private int currentPage = 0;

    private View recentPrompt;
    private TextView recentPromptDesc;
    private ImageView recentPromptIcon;
    /**
     * Package and title of the last promotion entry tapped. They are shared by the promo click
     * handlers, which set them, and the download and close handlers of the recent prompt, which
     * read them.
     */
    private String pendingPackage;
    private String pendingTitle;

    /**
     * The handler holds this view only weakly, so a message from the background thread does not
     * keep a detached view alive.
     */
    private EmojiMessageHandler messageHandler = new EmojiMessageHandler(this);

    private View promptLayout;

    private View promoContainer;
    private View promoFirst;
    private View promoSecond;

    private TextView promoFirstTitle;
    private TextView promoSecondTitle;

    private ImageView promoFirstIcon;
    private ImageView promoSecondIcon;

    /**
     * Key background from the KeyboardView style, used by applyBackground when no theme package is
     * installed.
     */
    private final int keyBackgroundRes;
    private Context context;
    /**
     * Text color for the promotion titles. It starts as the style value and is replaced by the
     * theme's "keyTextColor" when a theme package exists.
     */
    private int textColor;

    public EmojiView(Context context, AttributeSet attrs) {
        // Uses the emoji palette style attribute as the default style for both styled-attribute
        // lookups.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Created before inflation finishes because onFinishInflate asks it for the recent list to
        // choose the start page.
        recentManager = new RecentEmojiManager(context);
        final TypedArray keyTextAttr = context.obtainStyledAttributes(
                attrs, emoji.keyboard.emoticonkeyboard.R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        // Reads the key text color by its styleable index, falling back to 0 when the style does
        // not define it.
        textColor = keyTextAttr.getColor(26, 0);
        if (ThemeResources.hasThemePackage(getContext())) {
            textColor = ThemeResources.loadColor(getContext(), ThemeResources.getThemePackage(getContext()), "keyTextColor");
        }
        // Each TypedArray is recycled once its values are copied into fields.
        keyTextAttr.recycle();
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                emoji.keyboard.emoticonkeyboard.R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyBackgroundRes = keyboardViewAttr.getResourceId(1, 0);
        keyboardViewAttr.recycle();

        // Fills emojiGroups and categoryIcons before onFinishInflate attaches the adapter, so the
        // adapter's first getCount already sees every category.
        loadEmojiCategories();
    }


    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiPager.setOffscreenPageLimit(0);
        emojiPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        pagerAdapter = new EmojiPagerAdapter();
        emojiPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(emojiPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setUseIconIndicator(true);
        // With no recent emojis, the panel opens on page 1, the first real category, so it does
        // not show an empty recent page.
        if (recentManager.getRecentEmojis().isEmpty()) {
            currentPage = 1;
            emojiPager.setCurrentItem(currentPage);
        }


        ViewStub recentPromptStub = (ViewStub) findViewById(R.id.viewstub_emoji_recent_prompt);
        // The recent prompt stub must be inflated before findViewById can return recent_prompt and
        // its children.
        recentPromptStub.inflate();
        recentPrompt = findViewById(R.id.recent_prompt);
        recentPromptDesc = (TextView) recentPrompt.findViewById(R.id.tv_desc);
        recentPromptIcon = (ImageView) recentPrompt.findViewById(R.id.icon);
        ((LinearLayout) recentPrompt.findViewById(R.id.ll_download)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens a link only when a promotion entry was tapped first, since that tap fills
                // pendingPackage and pendingTitle. The link tag is the recent-tab string, an
                // underscore and the title. The prompt is hidden either way.
                if (!TextUtils.isEmpty(pendingPackage) && !TextUtils.isEmpty(pendingTitle)) {
                    CampaignUtils.openLink(getContext(), CampaignUtils.buildCampaignLink(pendingPackage, context.getString(R.string.utm_emoji_recent) + "_" + pendingTitle));
                    EventTracker.logEvent(context, "recent_download_" + pendingPackage);
                }
                recentPrompt.setVisibility(View.GONE);
            }
        });
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                recentPrompt.setVisibility(View.GONE);
                // pendingPackage may still be null here, in which case the event name ends in
                // "null".
                EventTracker.logEvent(context, "recent_cancel_" + pendingPackage);
            }
        });
        addLayout = findViewById(R.id.relative_add_layout);
        addButton = (ImageView) findViewById(R.id.btn_add);
        addButtonPoint = (ImageView) findViewById(R.id.btn_add_point);
        addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addButton.setImageResource(R.drawable.ic_add_normal);
                addButtonPoint.setVisibility(View.INVISIBLE);
                addButton.setColorFilter(null);
                // The add button does two jobs. While the suggestion view is hidden it hides the
                // keyboard and opens the setup activity; while the suggestion view is shown the
                // button carries the delete icon and instead closes the suggestion view.
                if (View.INVISIBLE == suggestionView.getVisibility()) {
                    ((LatinIME) keyboardActionListener).requestHideSelf(0);
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    // The activity is started from a non-activity context, so it needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_emoji_view", true);
                    context.startActivity(intent);
                    // Recording the click stops the red dot and shake animation that
                    // onVisibilityChanged and resetSuggestionView show until the button has been
                    // used.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_add_button_clicked", true).apply();
                    if (keyboardActionListener != null) {
                        EventTracker.logEvent(context, "Emoji_View_Add_Btn");
                    }
                } else {
                    resetSuggestionView();
                    EventTracker.logEvent(context, "emoji_view_close_btn");
                }
            }
        });

        ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_emoji_suggestion_view);
        // The suggestion view is inflated after the add button's listener is registered, but
        // before any click can reach that listener.
        viewStub.inflate();
        suggestionView = (EmojiSuggestionView) findViewById(R.id.emoji_suggestion_view);
        customText = (TextView) suggestionView.findViewById(R.id.tv_custom);

        ViewStub promptStub = (ViewStub) findViewById(R.id.viewstub_longclick_prompt);
        // The long-click prompt is handed to every page in instantiateItem and hides itself when
        // tapped.
        promptStub.inflate();
        promptLayout = findViewById(R.id.rl_prompt);
        promptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                promptLayout.setVisibility(View.GONE);
            }
        });

        // Check in the background whether the current emoji set has multi-color variants
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String currentEmojiStyle = getCurrentEmojiStyle();
                ArrayList<String> hexStrings = new ArrayList<String>();
                for (String[] emojiGroup : emojiGroups) {
                    hexStrings.addAll(Arrays.asList(emojiGroup));
                }
                boolean supportMultiColor = false;
                // Scans every emoji of every category and stops at the first one that has
                // multi-color variants, so a single match is enough to turn the feature on.
                for (String fullCode : hexStrings) {
                    supportMultiColor = false;
                    String pkg = "";
                    // Under emoji style "2", variants are looked up in this app's own package and
                    // only on API level N or higher; otherwise they are looked up in the package
                    // named by "kbd_emoji_pkg".
                    if (currentEmojiStyle.equals("2")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            supportMultiColor = false;
                        } else {
                            pkg = context.getPackageName();
                            // The key uses only the first dash-separated part of the hex code, so
                            // a code whose hex form is "1f600-200d" is looked up as "emoji_1f600".
                            String key = "emoji_" + EmojiCodes.toHexCode(fullCode).split("-")[0];
                            String[] arrays = ThemeResources.loadStringArray(getContext(), pkg, key);
                            supportMultiColor = arrays != null;
                        }
                    } else {
                        pkg = PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_pkg", context.getPackageName());
                        String key = "emoji_" + EmojiCodes.toHexCode(fullCode).split("-")[0];
                        String[] arrays = ThemeResources.loadStringArray(getContext(), pkg, key);
                        supportMultiColor = arrays != null;
                    }
                    if (supportMultiColor) {
                        // The result is posted to the handler instead of touching the adapter
                        // here, because this code runs on a worker thread.
                        messageHandler.sendEmptyMessage(0);
                        break;
                    }
                }

            }
        }).start();
    }

    private String getCurrentEmojiStyle() {
        // Style "2" is the default when the preference was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_style", "2");
    }

    private void loadEmojiCategories() {
        String emojiPkg;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultPkg = context.getPackageName();
        // The configured emoji package wins unless the style checks below fall back to this app's
        // own package.
        emojiPkg = PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_pkg", defaultPkg);
        // For style "3", a stored style version of 27 or lower falls back to this app's package;
        // for style "5" the limit is 16. Style "2" always uses this app's package, and any other
        // style keeps the configured package.
        if (getCurrentEmojiStyle().equals("3")) {
            int currentStyleVsersion = sharedPreferences.getInt("kbd_emoji_twitter_style_version", 0);
            if (currentStyleVsersion <= 27) {
                emojiPkg = getContext().getPackageName();
            }
        } else if (getCurrentEmojiStyle().equals("5")) {
            int currentStyleVsersion = sharedPreferences.getInt("kbd_emoji_one_style_version", 0);
            if (currentStyleVsersion <= 16) {
                emojiPkg = getContext().getPackageName();
            }
        } else if (getCurrentEmojiStyle().equals("2")) {
            emojiPkg = getContext().getPackageName();
        }

        // The emoji package supplies the names of its category arrays and of its icon drawables;
        // either one can be missing on its own.
        String[] categoryNames = ThemeResources.loadStringArray(
                getContext(), emojiPkg, "emoji_category_name");
        String[] categoryIcons = ThemeResources.loadStringArray(
                getContext(), emojiPkg, "emoji_category_icons");
        if (categoryNames != null) {
            // Each category name is itself the name of a string array of emoji in the same
            // package. A missing array is added as null.
            for (String categoryName : categoryNames) {
                String[] emojis = ThemeResources.loadStringArray(
                        getContext(), emojiPkg, categoryName);
                emojiGroups.add(emojis);
            }
        } else {
            // Fallback to the seven built-in categories.
            for (int resId : categoryNameResIds) {
                String[] emojis = getResources().getStringArray(resId);
                emojiGroups.add(emojis);
            }
        }
        if (categoryIcons != null) {
            for (String categoriyIcon : categoryIcons) {
                Drawable drawable = ThemeResources.loadDrawable(getContext(), emojiPkg, categoriyIcon);
                this.categoryIcons.add(drawable);
            }
        } else {
            // Icons fall back independently of categories, so a package that has category names
            // but no icon list gets the seven built-in icons.
            for (int resId : categoryIconResIds) {
                Drawable d = getResources().getDrawable(resId);
                this.categoryIcons.add(d);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Until the add button has been clicked, it shows a red dot and shakes on every visibility
        // change to draw attention.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_add_button_clicked", false)) {
            addButton.setImageResource(R.drawable.ic_add_normal);
            addButtonPoint.setVisibility(View.VISIBLE);
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x_slow);
            if (shake != null) {
                addButton.startAnimation(shake);
            }
        } else {
            addButton.setImageResource(R.drawable.ic_add_normal);
            addButtonPoint.setVisibility(View.INVISIBLE);
            addButton.setColorFilter(null);
        }
        // Any open suggestion view or number view is closed whenever the panel's visibility
        // changes.
        resetSuggestionView();
        // Asks the input method to show or hide its plugin prompt depending on whether the panel
        // is now actually on screen.
        if (keyboardActionListener != null && keyboardActionListener instanceof LatinIME) {
            LatinIME latinIME = (LatinIME) keyboardActionListener;
            if (EmojiView.this.isShown()) {
                latinIME.showEmojiPluginPrompt();
            } else {
                latinIME.hideEmojiPluginPrompt();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is an Integer key code are handled. Each one is sent as a full key
        // stroke: press, code input with no coordinates (-1, -1), then release.
        if ((v.getTag() instanceof Integer)) {
            int code = (Integer) v.getTag();
            keyboardActionListener.onPressKey(code, 0, true);
            keyboardActionListener.onCodeInput(code, -1, -1);
            keyboardActionListener.onReleaseKey(code, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    // onEmojiClick
    @Override
    public final void onEmojiClick(String emoji, String text) {
        // Does nothing until onFinishInflate has bound the suggestion view, tab indicator and add
        // button.
        if (suggestionView == null || tabIndicator == null || addButton == null) {
            return;
        }
        String hexCode = "";
        // If the text is not a valid code, NumberFormatException leaves hexCode empty and the raw
        // text is shown in place of the emoji.
        try {
            EmojiCodes.validateCode(text);
            hexCode = EmojiCodes.toHexCode(text);
        } catch (NumberFormatException ignored) {
            emoji = text;
        }
        // The three suggestion slots and the custom slot all receive the same id and glyph.
        suggestionView.firstEmojiView.setmEmojiId(hexCode);
        suggestionView.secondEmojiView.setmEmojiId(hexCode);
        suggestionView.thirdEmojiView.setmEmojiId(hexCode);
        suggestionView.customEmojiView.setmEmojiId(hexCode);
        suggestionView.firstEmojiView.setText(emoji);
        suggestionView.secondEmojiView.setText(emoji);
        suggestionView.thirdEmojiView.setText(emoji);
        suggestionView.customEmojiView.setText(emoji);
        // emojiText is the text to be committed. It falls back to the shown glyph when conversion
        // fails or returns an empty string.
        try {
            suggestionView.emojiText = EmojiCodes.toEmojiText(text);
        } catch (NumberFormatException ignored) {
            suggestionView.emojiText = emoji;
        }
        if (TextUtils.isEmpty(suggestionView.emojiText)) {
            suggestionView.emojiText = emoji;
        }
        suggestionView.lastText = suggestionView.emojiText;
        // The suggestion view takes the tab strip's place, and the add button turns into a tinted
        // delete button, which its click handler treats as a close action.
        suggestionView.setVisibility(View.VISIBLE);
        tabIndicator.setVisibility(View.INVISIBLE);
        addButton.setImageResource(R.drawable.ic_emoji_suggestion_delete);
        addButton.setColorFilter(deleteTintColor);
        addButtonPoint.setVisibility(View.INVISIBLE);
    }

    // onPageSelected
    @Override
    public void onPageSelected(int pageNo) {
        // Flushes queued recent emojis on every page change, so emojis picked on other pages
        // appear on page 0 the next time it is shown.
        if (recentManager != null) {
            recentManager.flushPending();
        }
        // Pages are found by id because instantiateItem sets each page's id to its position. A
        // page that is not instantiated yet returns null.
        EmojiPageView emojiPageView = (EmojiPageView) emojiPager.findViewById(pageNo);
        if (emojiPageView != null) {
            currentPage = pageNo;
        }
        // The recent page refreshes its promotion row and its data each time it is selected.
        if (pageNo == 0) {
            updateRecentPromo();
            if (emojiPageView != null) {
                emojiPageView.notifyDataSetChanged();
            }
        }
        resetSuggestionView();
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, so any exception counts as
            // not installed.
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static int getPackageVersionCode(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        // Returns -1 when the package cannot be found, so any listed version of 0 or more counts
        // as newer.
        int version = -1;
        try {
            version = pm.getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            version = -1;
        }
        return version;
    }

    final void applyBackground(View view) {
        // With a theme package, the key drawable is built from the theme. Before API 16 the
        // deprecated setBackgroundDrawable must be used.
        if (ThemeResources.hasThemePackage(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(KeyStateDrawables.buildKeyDrawable(getContext()));
            } else {
                view.setBackgroundDrawable(KeyStateDrawables.buildKeyDrawable(getContext()));
            }
        } else {
            view.setBackgroundResource(keyBackgroundRes);
        }
    }

    private void updateRecentPromo() {
        // Purchasers never see the promotion row.
        if (BillingHelper.isPurchased(context)) {
            promoContainer.setVisibility(GONE);
            return;
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // An empty preference makes Gson return null and malformed JSON throws; both leave appList
        // null, which hides the container.
        String appjson = sharedPreferences.getString("pref_emoji_recent_tab_app_list", "");
        EmojiPromApps appList = null;
        try {
            appList = gson.fromJson(appjson, EmojiPromApps.class);
        } catch (Exception e) {
            e.printStackTrace();
            appList = null;
        }
        List<EmojiPromApps.AppInfo> uninstallApps = new ArrayList<EmojiPromApps.AppInfo>();
        String pkg = context.getPackageName();
        // Collects at most two candidates in list order. For example, with entries A installed, B
        // and C not installed, and D not installed, the loop collects B and C and stops before D.
        if (appList != null && appList.applist != null) {
            for (int i = 0; i < appList.applist.size(); i++) {
                EmojiPromApps.AppInfo app = appList.applist.get(i);
                // The entry for this app itself is a candidate only when its listed version is
                // greater than the installed version code, for example "120" against an installed
                // 118. A version that does not parse skips the entry.
                if (TextUtils.equals(pkg, app.package_name)) {
                    try {
                        if (Integer.valueOf(app.version).intValue() > getPackageVersionCode(context, app.package_name)) {
                            uninstallApps.add(app);
                        }
                    } catch (Exception ignore) {
                    }
                } else if (!isPackageInstalled(context, app.package_name)) {
                    // Any other entry is a candidate only when that package is not installed.
                    uninstallApps.add(app);
                }
                if (uninstallApps.size() > 1) {
                    break;
                }
            }

            int size = uninstallApps.size();
            // The first candidate fills the first slot; the second slot is filled only when there
            // are two candidates.
            if (size > 0) {
                promoContainer.setVisibility(View.VISIBLE);
                final EmojiPromApps.AppInfo firstApp = uninstallApps.get(0);
                promoFirstTitle.setText(firstApp.title);
                Glide.with(context).load(firstApp.icon).placeholder(R.drawable.recent_recom_default_icon).error(R.drawable.recent_recom_default_icon).into(promoFirstIcon);
                promoFirst.setVisibility(VISIBLE);
                promoFirstTitle.setText(firstApp.title);
                promoFirst.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Records the tapped entry for the recent prompt's download button, then
                        // picks an icon and description for five known packages. For any other
                        // package the prompt keeps its previous icon and text.
                        pendingPackage = firstApp.package_name;
                        pendingTitle = firstApp.title;
                        if (!TextUtils.isEmpty(pendingPackage)) {
                            if (pendingPackage.equals("com.emojifamily.emoji.keyboard.font.twitteremoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.tw_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.twitter_hint_desc));
                            } else if (pendingPackage.equals("com.emojifamily.emoji.keyboard.style.androidemoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.android8_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.android8_desc));
                            } else if (pendingPackage.equals("com.emojifamily.emoji.keyboard.style.coloremoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.emojione_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.emojione_hint_desc));
                            } else if (pendingPackage.equals("com.link.messages.sms")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_messages_logo));
                                recentPromptDesc.setText(getResources().getString(R.string.message_desc));
                            } else if (pendingPackage.equals("caller.id.phone.number.block")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_calleid_logo));
                                recentPromptDesc.setText(getResources().getString(R.string.callerid_desc));
                            }
                        }
                        if (recentPrompt.getVisibility() != VISIBLE) {
                            recentPrompt.setVisibility(VISIBLE);
                        }
                        // The event is logged only when the action listener is the input method.
                        if (keyboardActionListener instanceof LatinIME) {
                            EventTracker.logEvent(context, "recent_" + firstApp.package_name);
                        }
                    }
                });
            } else {
                promoContainer.setVisibility(GONE);
            }
            if (size > 1) {
                final EmojiPromApps.AppInfo secondApp = uninstallApps.get(1);
                Glide.with(context).load(secondApp.icon).placeholder(R.drawable.recent_recom_default_icon).error(R.drawable.recent_recom_default_icon).into(promoSecondIcon);
                promoSecond.setVisibility(VISIBLE);
                promoSecondTitle.setText(secondApp.title);
                promoSecond.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        pendingPackage = secondApp.package_name;
                        pendingTitle = secondApp.title;
                        if (!TextUtils.isEmpty(pendingPackage)) {
                            if (pendingPackage.equals("com.emojifamily.emoji.keyboard.font.twitteremoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.tw_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.twitter_hint_desc));
                            } else if (pendingPackage.equals("com.emojifamily.emoji.keyboard.style.androidemoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.android8_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.android8_desc));
                            } else if (pendingPackage.equals("com.emojifamily.emoji.keyboard.style.coloremoji")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.emojione_emoji_line));
                                recentPromptDesc.setText(getResources().getString(R.string.emojione_hint_desc));
                            } else if (pendingPackage.equals("com.link.messages.sms")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_messages_logo));
                                recentPromptDesc.setText(getResources().getString(R.string.message_desc));
                            } else if (pendingPackage.equals("caller.id.phone.number.block")) {
                                recentPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_calleid_logo));
                                recentPromptDesc.setText(getResources().getString(R.string.callerid_desc));
                            }
                        }
                        if (recentPrompt.getVisibility() != VISIBLE) {
                            recentPrompt.setVisibility(VISIBLE);
                        }
                        if (keyboardActionListener instanceof LatinIME) {
                            EventTracker.logEvent(context, "recent_" + secondApp.package_name);
                        }
                    }
                });
            } else {
                // With one candidate the second slot is hidden.
                promoSecond.setVisibility(GONE);
            }
        } else {
            promoContainer.setVisibility(GONE);
        }
    }

    private void resetSuggestionView() {
        // Skipped until onFinishInflate has bound these views, but the number view below is still
        // reset.
        if (suggestionView == null || tabIndicator == null || addButton == null) {
            // Not yet prepared. Ignore.
        } else {
            suggestionView.setVisibility(View.INVISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.drawable.ic_add_normal);
            addButton.setColorFilter(null);
            // The red dot returns only if the add button has never been clicked.
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_add_button_clicked", false)) {
                addButtonPoint.setVisibility(View.VISIBLE);
            } else {
                addButtonPoint.setVisibility(View.INVISIBLE);
            }
        }
        // Closes the number entry view and clears its count, and restores the custom slot's label.
        if (numberView != null && numberView.getVisibility() == View.VISIBLE) {
            numberView.setVisibility(View.GONE);
            numberView.enteredNumber = 0;
            if (customText != null) {
                customText.setText(R.string.xN);
            }
        }
    }

    /**
     * Runs on the looper of the thread that constructs the view. Message 0 means the background
     * scan found multi-color variants.
     */
    static final class EmojiMessageHandler extends Handler {

        private WeakReference<EmojiView> viewRef;

        public EmojiMessageHandler(EmojiView view) {
            viewRef = new WeakReference<EmojiView>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            EmojiView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Sets the flag that instantiateItem passes to each page it creates, then tells the
            // pager its data changed.
            if (msg.what == 0 && view.pagerAdapter != null) {
                view.pagerAdapter.supportMultiColor = true;
                view.pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setEmojiNumberView(EmojiNumberView emojiNumberView) {
        this.numberView = emojiNumberView;
    }

    /**
     * Keeps up to 35 recent emojis, newest first, in a deque saved to preferences as JSON. Emojis
     * added during typing are queued in pendingEmojis and moved into the list only by
     * flushPending.
     */
    public final class RecentEmojiManager {
        private ArrayDeque<String> recentEmojis = new ArrayDeque<String>();
        private ArrayDeque<String> pendingEmojis = new ArrayDeque<String>();

        /**
         * Guards both deques. insertRecent also locks it while flushPending already holds it,
         * which works because Java monitors are reentrant.
         */
        private final Object lock = new Object();
        private Context context;

        public RecentEmojiManager(Context context) {
            // The application context is kept so the manager does not hold the creating view's
            // context.
            this.context = context.getApplicationContext();

            loadRecent();
        }

        private void loadRecent() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            EmojiManager emojiManager = EmojiManager.getInstance(context);
            String keyJson = preferences.getString("emoji_recent_keys", "");
            // Recents stored under the legacy key are migrated, then that key is cleared. String
            // keys map through the emoji manager's table when a mapping exists and are otherwise
            // kept as they are; Integer keys become hex strings.
            if (!TextUtils.isEmpty(keyJson)) {
                // Migrate recents stored under the legacy key, then clear it
                for (Object key : JsonUtils.parseList(keyJson)) {
                    if (key instanceof String) {
                        String value = emojiManager.keyToEmoji.get(String.valueOf(key));
                        if (value == null) {
                            insertRecent(String.valueOf(key), false);
                        } else {
                            // Migrated entries are appended, so the stored order is kept. They
                            // reach "prefs_recent_emojis" on the next flushPending.
                            insertRecent(value, false);
                        }
                    } else if (key instanceof Integer) {
                        insertRecent(Integer.toHexString((int) key), false);
                    }
                }
                preferences.edit().putString("emoji_recent_keys", "").apply();
            } else {
                // Without legacy data, the list is restored from the JSON written by saveRecent.
                String json = preferences.getString("prefs_recent_emojis", "");
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayDeque<String>>() {
                    }.getType();
                    recentEmojis = gson.fromJson(json, type);
                }
            }
        }

        /**
         * Flushes first so the returned copy includes queued emojis; later changes to the manager
         * do not affect the returned list.
         */
        public final ArrayList<String> getRecentEmojis() {
            flushPending();
            ArrayList<String> recent = new ArrayList<String>();
            for (String emoji : recentEmojis) {
                recent.add(emoji);
            }
            return recent;
        }

        /**
         * Only queues the emoji; it becomes visible in the recent list after flushPending.
         */
        public final void addRecent(String emoji) {
            synchronized (lock) {
                pendingEmojis.addLast(emoji);
            }
        }

        /**
         * Each queued emoji is moved to the front in turn, so the last one queued ends up first:
         * pending [a, b] puts b then a at the head. The list is saved on every flush, even when
         * nothing was queued.
         */
        public final void flushPending() {
            synchronized (lock) {
                while (!pendingEmojis.isEmpty()) {
                    insertRecent(pendingEmojis.pollFirst(), true);
                }
                saveRecent();
            }
        }

        private void saveRecent() {
            Gson gson = new Gson();
            String json = gson.toJson(recentEmojis);
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("prefs_recent_emojis", json)
                    .apply();
        }

        /**
         * ismove true puts the emoji at the front as the newest; false appends it at the end to
         * keep a stored order during migration. A null emoji is ignored.
         */
        final void insertRecent(String emoji, boolean ismove) {
            if (emoji == null) {
                return;
            }
            synchronized (lock) {
                // Removes every existing copy first, so each emoji appears at most once.
                while (recentEmojis.remove(emoji)) {
                }
                if (ismove) {
                    recentEmojis.addFirst(emoji);
                } else {
                    recentEmojis.addLast(emoji);
                }
                // Trims from the end, so the oldest entries are dropped once the list exceeds 35.
                while (recentEmojis.size() > 35) {
                    recentEmojis.removeLast();
                }
            }

        }

    }

    /**
     * Pages are created on demand from emojiGroups. Each page gets its own id, listeners and the
     * shared recent manager.
     */
    final class EmojiPagerAdapter extends PagerAdapter implements IconPagerDrawableAdapter {
        boolean supportMultiColor;

        @Override
        public final Drawable getIconDrawable(int pos) {
            // The tab indicator is set to icon mode, so it uses these drawables; the resource id
            // and title below are unused placeholders.
            return categoryIcons.get(pos);
        }

        @Override
        public final int getIconResId(int index) {
            return 0;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public final int getCount() {
            // The page count follows the number of loaded categories, including the recent page at
            // position 0.
            return emojiGroups.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            EmojiPageView pageView;
            // Position 0 inflates the recent layout and binds its promotion views into this view's
            // fields, which updateRecentPromo needs; that is why it is called only after the
            // binding.
            if (position == 0) {
                pageView = (EmojiPageView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.emoji_page_recent, container, false);
                promoContainer = pageView.findViewById(R.id.download_emoji_view);
                promoFirst = pageView.findViewById(R.id.download_cute);
                promoSecond = pageView.findViewById(R.id.download_color);
                applyBackground(promoFirst);
                applyBackground(promoSecond);
                promoFirstTitle = (TextView) pageView.findViewById(R.id.tv_cute_emoji);
                promoSecondTitle = (TextView) pageView.findViewById(R.id.tv_color_emoji);
                promoFirstTitle.setTextColor(textColor);
                promoSecondTitle.setTextColor(textColor);
                promoFirstIcon = (ImageView) pageView.findViewById(R.id.image_cute);
                promoSecondIcon = (ImageView) pageView.findViewById(R.id.image_color);

                updateRecentPromo();
                pageView.setPageType(0);
            } else {
                pageView = (EmojiPageView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.emoji_page, container, false);
                pageView.setPageType(1);
            }
            pageView.setKeyboardActionListener(keyboardActionListener);
            pageView.setRecentManager(recentManager);
            pageView.setSupportMultiColorEmoji(supportMultiColor);
            pageView.setEmojiArray(emojiGroups.get(position));
            // Setting the id to the position is what lets onPageSelected find the page with
            // findViewById(pageNo).
            pageView.setId(position);
            pageView.setPromptView(promptLayout);
            pageView.setOnEmojiClickListener(EmojiView.this);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            // Pages were added to the container in instantiateItem, so they are removed here when
            // the pager drops them.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
