/*
 * Hosts the keyboard's emoji panel: a FrameLayout whose six content pages (emoji, stickers, GIF,
 * art, emoticons, symbols) are switched by a bottom tab row, with a delete key that repeats while
 * held and a button that sends a key code back to the keyboard. onFinishInflate looks up the
 * children and wires each tab through TabClickListener to one show*Page method; each of those
 * hides the other pages and calls setBtnImgAndBg to repaint the tab row. Showing the emoji page,
 * or a visibility change while it is current, may open one of three promotion hint panels, chosen
 * from a remote-config JSON or a fixed fallback order, with SharedPreferences flags recording what
 * was shown or dismissed. setBlurBg blurs a background bitmap on a worker thread and hands the
 * result to BlurHandler, which sets it as the background on the handler's thread.
 * KeyRepeatTouchListener and its RepeatThread send delete codes through a keyboard action
 * listener, posting each repeat to the main thread.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.internal.EmoticonsPalettesView;
import com.android.inputmethod.latin.InputMethodSubtypeManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingHelper;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.EmojiPrompt;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as click listener only for the keyboard button; tab buttons use TabClickListener and the
 * delete button a touch listener. As EmojiCustomListener it receives onExpand and onCollapse from
 * the EmojiSuggestionView inside emojiView.
 */
public final class EmojiContainerView extends FrameLayout
        implements View.OnClickListener, EmojiSuggestionView.EmojiCustomListener {
    /**
     * Zero means no themed color: onFinishInflate leaves the group background alone and
     * setBtnImgAndBg falls back to resources, so a theme value of fully transparent black has no
     * effect.
     */
    private int bottomBtnBgColor = 0x00000000;
    /**
     * Only read under a custom theme; otherwise it stays 0 and the selected tab uses
     * emoji_container_bottom_btn_selected_bg.
     */
    private int bottomBtnSelectedBgColor = 0x00000000;
    /**
     * Tab buttons in the order onFinishInflate adds them, which must match the TAB_ constants and
     * both icon arrays, because setBtnImgAndBg uses the list index as the tab position.
     */
    private ArrayList<ImageView> buttonImageViews = new ArrayList<>();
    /**
     * Themed tab icons in the same order; filled only when all six themed icons were found, and
     * setBtnImgAndBg uses it only when its size equals the button count.
     */
    private ArrayList<Drawable> buttonDrawables = new ArrayList<>();

    /**
     * Chooses the tab-row colors, then creates the delete listener and the blur handler. The
     * context field and deleteTouchListener are set here because onFinishInflate, which runs after
     * construction during inflation, uses both.
     */
    public EmojiContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Under a custom theme both colors are looked up by name in the current theme; a missing
        // entry is not handled separately here.
        if (ThemeResources.isCustomThemeActive(getContext())) {
            bottomBtnBgColor = ThemeResources.getColor(getContext(), ThemeResources.getCurrentTheme(getContext()), "key_bottom_button_bg_color");
            bottomBtnSelectedBgColor = ThemeResources.getColor(getContext(), ThemeResources.getCurrentTheme(getContext()), "key_bottom_button_bg_selected_color");
        } else {
            // Without a custom theme only the normal color is read, from index 2 of the
            // KeyboardTheme styleable, defaulting to 0 (unset).
            TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                    emoji.keyboard.emoticonkeyboard.R.styleable.KeyboardTheme, defStyle, 0);
            bottomBtnBgColor = keyboardViewAttr.getColor(2, 0x00000000);
            // The TypedArray goes back to the framework's pool and must not be read after this.
            keyboardViewAttr.recycle();
        }

        deleteTouchListener = new KeyRepeatTouchListener(context);
        this.context = context;
        // The no-argument Handler constructor binds to the constructing thread's looper, so blur
        // results posted from setBlurBg's worker thread are applied on this thread.
        this.blurHandler = new BlurHandler(this);
    }

    public EmojiContainerView(Context context, AttributeSet attrs) {
        // Delegates with emojiPalettesViewStyle as the default style attribute.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = EventTracker.getAdjustedWidth(ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight());
        final int emojiNumberHeight = ResourceUtils.getDefaultKeyboardHeight(res);
        final int height = emojiNumberHeight + res.getDimensionPixelSize(R.dimen.suggestions_strip_height)
                + getPaddingTop() + getPaddingBottom();

        // ll_main spans the whole container, strip height included.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        mainLayout.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The number view gets only the keyboard height, not the strip.
        EmojiNumberView numberView = (EmojiNumberView) findViewById(R.id.emoji_number_view);
        numberView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(emojiNumberHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Content pages found in onFinishInflate; after any show*Page call only the chosen one is
     * VISIBLE. setVisibility and the page methods dereference them, so they depend on inflation
     * having finished.
     */
    EmojiView emojiView;
    public StickerView stickerView;
    public GifView gifView;
    public ArtView artView;
    EmoticonsPalettesView emoticonsPalettesView;
    SymbolView symbolView;
    /**
     * Storage permission panel. Every show*Page call and hidePermissionRequest hide it;
     * setVisibility hides it once PermissionHelper.hasPermissions is true for
     * StoragePermissions.PERMISSIONS; its grant button decides which request it is by its title
     * text.
     */
    public View permissionRequestLayout;
    /**
     * Receives the keyboard button's key codes; TabClickListener logs only when it is a LatinIME,
     * and showPromotionPrompt casts it to LatinIME for the cross-promotion.
     */
    KeyboardActionListener keyboardActionListener;
    /**
     * Set in both constructors; used for preferences, event logging and launching activities.
     */
    public Context context;
    private EmojiNumberView emojiNumberView;
    private View buttonGroup;
    /**
     * First of three promotion hint panels, each with a title, description and image that
     * showPromotionPrompt fills from remote config; hidePromptPopups hides all three.
     */
    private ScrollView twitterHintView;
    private TextView twitterTitle;
    private TextView twitterDesc;
    private ImageView twitterImage;
    private ScrollView emojioneHintView;
    private TextView emojioneTitle;
    private TextView emojioneDesc;
    private ImageView emojioneImage;
    private ScrollView android8HintView;
    private TextView android8Title;
    private TextView android8Desc;
    private ImageView android8Image;
    /**
     * Shown by showAndroid7PromptIfNeeded; its close and download buttons both hide it.
     */
    private View android7PromptView;
    private TabClickListener tabClickListener;

    /**
     * Themed icons loaded in onFinishInflate; all stay null unless a custom theme is active.
     */
    private Drawable emojiIcon;
    private Drawable stickerIcon;
    private Drawable gifIcon;
    private Drawable artIcon;
    private Drawable emoticonIcon;
    private Drawable symbolIcon;
    private Drawable deleteIcon;
    private Drawable keyboardIcon;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (ThemeResources.isCustomThemeActive(getContext())) {
            emojiIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_view_emoji");

            stickerIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_sticker");
            gifIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_gif");
            artIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_art");
            emoticonIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_emoticons");
            symbolIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_symbols");
            deleteIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_delete");
            keyboardIcon = ThemeResources.getDrawable(getContext(), ThemeResources.getCurrentTheme(getContext()), "sym_keyboard_emoji_keyboard");

            // The delete and keyboard icons are not part of this check; each is applied on its own
            // below when non-null.
            if (emojiIcon != null && stickerIcon != null && gifIcon != null && artIcon != null && emoticonIcon != null && symbolIcon != null) {
                buttonDrawables.clear();
                buttonDrawables.add(emojiIcon);
                buttonDrawables.add(stickerIcon);
                buttonDrawables.add(gifIcon);
                buttonDrawables.add(artIcon);
                buttonDrawables.add(emoticonIcon);
                buttonDrawables.add(symbolIcon);
            }
        }
        tabClickListener = new TabClickListener();
        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        gifView = (GifView) findViewById(R.id.gif_view);
        artView = (ArtView) findViewById(R.id.art_view);
        emoticonsPalettesView = (EmoticonsPalettesView) findViewById(R.id.emoticon_keyboard_view);
        symbolView = (SymbolView) findViewById(R.id.symbol_view);

        buttonGroup = findViewById(R.id.button_group);

        // The layout's background is overridden only when a themed or styled color was found.
        if (bottomBtnBgColor != 0x00000000) {
            buttonGroup.setBackgroundColor(bottomBtnBgColor);
        }

        final ImageView deleteBtn = (ImageView) findViewById(R.id.delete_btn);
        // -5 is the delete key code
        deleteBtn.setTag(Integer.valueOf(-5));
        // A touch listener rather than a click listener, so the key can repeat while held; see
        // KeyRepeatTouchListener.
        deleteBtn.setOnTouchListener(deleteTouchListener);
        if (ThemeResources.isCustomThemeActive(getContext())) {
            if (deleteIcon != null) {
                deleteBtn.setImageDrawable(deleteIcon);
            }
        }

        final ImageView kbBtn = (ImageView) findViewById(R.id.keyboard_btn);
        // Handled by this view's own onClick, which sends a key code to keyboardActionListener.
        kbBtn.setOnClickListener(this);
        if (ThemeResources.isCustomThemeActive(getContext())) {
            if (keyboardIcon != null) {
                kbBtn.setImageDrawable(keyboardIcon);
            }
        }

        // first tab, used to display emoji
        final ImageView emojiBtn = (ImageView) findViewById(R.id.emoji_btn);
        // The tag carries the tab position that TabClickListener switches on; the add order below
        // must follow the TAB_ values 0 to 5.
        emojiBtn.setTag(new Integer(TAB_EMOJI));
        emojiBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(emojiBtn);

        // second tab, used to display stickers
        final ImageView stickerBtn = (ImageView) findViewById(R.id.sticker_btn);
        stickerBtn.setTag(new Integer(TAB_Sticker));
        stickerBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(stickerBtn);

        // third tab, used to display gif
        final ImageView gifBtn = (ImageView) findViewById(R.id.gif_btn);
        gifBtn.setTag(new Integer(TAB_GIF));
        gifBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(gifBtn);

        // fourth tab, used to display ART
        final ImageView artBtn = (ImageView) findViewById(R.id.art_btn);
        artBtn.setTag(new Integer(TAB_ART));
        artBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(artBtn);

        // fifth tab, used to display emoticons
        final ImageView emoticonBtn = (ImageView) findViewById(R.id.emoticon_btn);
        emoticonBtn.setTag(new Integer(TAB_Emoticon));
        emoticonBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(emoticonBtn);

        // sixth tab, used to display symbols
        final ImageView symbolBtn = (ImageView) findViewById(R.id.symbol_btn);
        symbolBtn.setTag(new Integer(TAB_Symbol));
        symbolBtn.setOnClickListener(tabClickListener);
        buttonImageViews.add(symbolBtn);

        android7PromptView = findViewById(R.id.prompt);
        // Closing only hides the prompt; it stays suppressed afterwards because
        // showAndroid7PromptIfNeeded set its shown flag when it appeared.
        android7PromptView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android7PromptView.setVisibility(View.GONE);
                EventTracker.logEvent(context,
                        "Android7_Emoji_Prompt_Cancel");
            }
        });

        android7PromptView.findViewById(R.id.ll_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android7PromptView.setVisibility(View.GONE);
                // Download hides the prompt and opens the store listing through CampaignUtils.
                CampaignUtils.openUrl(getContext(), "market://details?id=com.emojifamily.emoji.keyboard.style.android7emoji");
                EventTracker.logEvent(context,
                        "Android7_Emoji_Prompt_Download");
            }
        });

        permissionRequestLayout = findViewById(R.id.permission_request_layout);
        final TextView title = (TextView) permissionRequestLayout.findViewById(R.id.tv_title);
        permissionRequestLayout.findViewById(R.id.tv_desc);
        // After switching to the emoji page, the title text decides which request this is: a match
        // with the sticker or GIF permission title adds the matching boolean extra and logs the
        // matching event, while any other title launches the setup activity with no extra.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context; the GIF page
        // is shown last.
        permissionRequestLayout.findViewById(R.id.btn_grant).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmojiPage();
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                if (getResources().getString(R.string.permission_sticker_view_title).equals(title.getText().toString())) {
                    intent.putExtra("from_permission_request_sticker_view", true);
                    EventTracker.logEvent(context, "sd_sticker_view_grant_to_click");
                } else if (getResources().getString(R.string.permission_gif_view_title).equals(title.getText().toString())) {
                    intent.putExtra("from_permission_request_gif_view", true);
                    EventTracker.logEvent(context, "sd_gif_view_grant_to_click");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                showGifPage();
            }
        });

        twitterHintView = (ScrollView) findViewById(R.id.tw_emoji_hint);
        twitterTitle = (TextView) findViewById(R.id.tw_title);
        twitterDesc = (TextView) findViewById(R.id.tw_desc);
        twitterImage = (ImageView) findViewById(R.id.tw_emoji_image);
        LinearLayout twitterEmojiDownload = (LinearLayout) findViewById(R.id.ll_tw_download);
        // If the advertised package is missing, opens a campaign URL for it; otherwise opens the
        // setup activity. Either way the hint hides and prefs_twitter_emoji_prompt becomes true, a
        // flag that showPromotionPrompt and showFallbackPrompt both check, so this hint is not
        // offered again.
        twitterEmojiDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
                    String id = "com.emojifamily.emoji.keyboard.font.twitteremoji";
                    CampaignUtils.openUrl(getContext(), CampaignUtils.buildCampaignUrl(id, context.getString(R.string.emojiview_popub_utm_campaign)));
                } else {
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    intent.putExtra("from_TopMenu_emoji", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                twitterHintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_twitter_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Download_emojiviewpopup_twitteremoji");
            }
        });

        ImageView twitterHintBack = (ImageView) findViewById(R.id.tw_back_btn);
        // Dismissing sets the same flag as downloading, so going back is just as final.
        twitterHintBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterHintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_twitter_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Close_emojiviewpopup_twitteremoji");
            }
        });

        emojioneHintView = (ScrollView) findViewById(R.id.emojione_emoji_hint);
        emojioneTitle = (TextView) findViewById(R.id.emojione_title);
        emojioneDesc = (TextView) findViewById(R.id.emojione_desc);
        emojioneImage = (ImageView) findViewById(R.id.emojione_emoji_image);
        LinearLayout emojioneEmojiDownload = (LinearLayout) findViewById(R.id.ll_emojione_download);
        // Same flow as the twitterHintView download handler, for the coloremoji package and the
        // prefs_emojione_color_emoji_prompt flag.
        emojioneEmojiDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")) {
                    String id = "com.emojifamily.emoji.keyboard.style.coloremoji";
                    CampaignUtils.openUrl(getContext(), CampaignUtils.buildCampaignUrl(id, context.getString(R.string.emojiview_popub_utm_campaign)));
                } else {
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    intent.putExtra("from_TopMenu_emoji", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                emojioneHintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_emojione_color_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Download_emojiviewpopup_coloremoji");
            }
        });

        ImageView emojioneHintBack = (ImageView) findViewById(R.id.emojione_back_btn);
        // Back hides the panel and sets the flag, like the other back buttons.
        emojioneHintBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojioneHintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_emojione_color_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Close_emojiviewpopup_coloremoji");
            }
        });

        android8HintView = (ScrollView) findViewById(R.id.android8_emoji_hint);
        android8Title = (TextView) findViewById(R.id.android8_title);
        android8Desc = (TextView) findViewById(R.id.android8_desc);
        android8Image = (ImageView) findViewById(R.id.android8_emoji_image);
        LinearLayout android8EmojiDownload = (LinearLayout) findViewById(R.id.ll_android8_download);
        // Same flow again, for the androidemoji package and the prefs_android8_emoji_prompt flag.
        android8EmojiDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.androidemoji")) {
                    String id = "com.emojifamily.emoji.keyboard.style.androidemoji";
                    CampaignUtils.openUrl(getContext(), CampaignUtils.buildCampaignUrl(id, context.getString(R.string.emojiview_popub_utm_campaign)));
                } else {
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    intent.putExtra("from_TopMenu_emoji", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                android8HintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_android8_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Download_emojiviewpopup_android8");
            }
        });

        ImageView android8HintBack = (ImageView) findViewById(R.id.android8_back_btn);
        // Back hides the panel and sets prefs_android8_emoji_prompt.
        android8HintBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android8HintView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_android8_emoji_prompt", true).apply();
                EventTracker.logEvent(context,
                        "Close_emojiviewpopup_android8");
            }
        });

        // Chooses the initial page; it must come after all the lookups above, since it touches the
        // pages, tab buttons and hint panels.
        showEmojiPage();

        emojiNumberView = (EmojiNumberView) findViewById(R.id.emoji_number_view);
        // The emoji page shares the number view that onExpand and onCollapse toggle.
        emojiView.setEmojiNumberView(emojiNumberView);
        EmojiSuggestionView emojiSuggestionView = (EmojiSuggestionView) emojiView
                .findViewById(R.id.emoji_suggestion_view);
        // Routes the suggestion view's expand and collapse callbacks to onExpand and onCollapse
        // here.
        emojiSuggestionView.setOnEmojiCustomListener(this);
    }

    /**
     * Tab positions: the tags on the tab buttons and the indices into buttonImageViews,
     * buttonDrawables and both icon arrays.
     */
    private static final int TAB_EMOJI = 0;
    private static final int TAB_Sticker = 1;
    private static final int TAB_GIF = 2;
    private static final int TAB_ART = 3;
    private static final int TAB_Emoticon = 4;
    private static final int TAB_Symbol = 5;

    /**
     * Reads the Integer tag set in onFinishInflate and switches to that page. An event name is
     * chosen per tab but logged only when keyboardActionListener is a LatinIME, so a null or other
     * listener logs nothing.
     */
    final class TabClickListener implements OnClickListener {

        private TabClickListener() {
        }

        @Override
        public void onClick(final View v) {
            final int pos = ((Integer) v.getTag()).intValue();
            String eventName = "";
            switch (pos) {
                case TAB_EMOJI:
                    showEmojiPage();
                    eventName = "Emoji_View";
                    break;
                case TAB_Sticker:
                    showStickerPage();
                    eventName = "Stikcer_View";
                    break;
                case TAB_GIF:
                    showGifPage();
                    eventName = "Gif_View";
                    break;
                case TAB_ART:
                    showArtPage();
                    eventName = "Art_View";
                    break;
                case TAB_Emoticon:
                    showEmoticonPage();
                    eventName = "Emoticon_View";
                    break;
                case TAB_Symbol:
                    showSymbolPage();
                    eventName = "Symbol_View";
            }
            if (keyboardActionListener instanceof LatinIME) {
                EventTracker.logEvent(context, eventName);
            }

        }
    }

    /**
     * Indexed by tab position; same length and order as selectedButtonIcons and the TAB_
     * constants.
     */
    private static final int[] normalButtonIcons = new int[]{
            R.drawable.emoji_container_emoji_btn_normal,
            R.drawable.emoji_container_sticker_btn_normal,
            R.drawable.emoji_container_gif_btn_normal,
            R.drawable.emoji_container_art_btn_normal,
            R.drawable.emoji_container_textface_btn_normal,
            R.drawable.emoji_container_symbol_btn_normal
    };
    private static final int[] selectedButtonIcons = new int[]{
            R.drawable.emoji_container_emoji_btn_selected,
            R.drawable.emoji_container_sticker_btn_selected,
            R.drawable.emoji_container_gif_btn_selected,
            R.drawable.emoji_container_art_btn_selected,
            R.drawable.emoji_container_textface_btn_selected,
            R.drawable.emoji_container_symbol_btn_selected
    };

    /**
     * Repaints every tab button for the selected position pos. Themed icons are used only when
     * buttonDrawables holds exactly one per button; the selection is then shown only by the
     * background. Otherwise the resource arrays supply the selected icon for pos and normal icons
     * for the rest. For pos 2 with no theme, button 2 gets emoji_container_gif_btn_selected and
     * the selected background, and buttons 0, 1, 3, 4 and 5 get their normal icons and the normal
     * background.
     */
    void setBtnImgAndBg(int pos) {
        int size = buttonImageViews.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = buttonImageViews.get(i);
            // The condition does not depend on i, so every button in one call takes the same
            // branch.
            if (buttonDrawables != null && buttonDrawables.size() > 0 && buttonDrawables.size() == size) {
                imageView.setImageDrawable(buttonDrawables.get(i));
                if (i == pos) {
                    if (bottomBtnSelectedBgColor != 0x00000000) {
                        imageView.setBackgroundColor(bottomBtnSelectedBgColor);
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_selected_bg));
                    }
                } else {
                    // Unselected buttons always use the resource color; bottomBtnBgColor is
                    // applied only to the group background.
                    imageView.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_normal_bg));
                }
            } else {
                if (i == pos) {
                    // The arrays have six entries, so this branch needs buttonImageViews to hold
                    // at most six buttons.
                    imageView.setImageResource(selectedButtonIcons[i]);
                    if (bottomBtnSelectedBgColor != 0x00000000) {
                        imageView.setBackgroundColor(bottomBtnSelectedBgColor);
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_selected_bg));
                    }
                } else {
                    imageView.setImageResource(normalButtonIcons[i]);
                    imageView.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_normal_bg));
                }
            }
        }
    }


    /**
     * Unlike the other page methods, this one keeps the prompt panels and may open them: first the
     * one-time android7 prompt, then showPromotionPrompt for users without a purchase when remote
     * config bool_use_emoji_prompt_popup is true.
     */
    public void showEmojiPage() {
        emojiView.setVisibility(VISIBLE);
        stickerView.setVisibility(GONE);
        gifView.setVisibility(GONE);
        artView.setVisibility(GONE);
        emoticonsPalettesView.setVisibility(GONE);
        symbolView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_EMOJI);
        showAndroid7PromptIfNeeded();

        final boolean isPromotionPromptEnabled = RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_use_emoji_prompt_popup");
        if (!BillingHelper.isPurchased(context) && isPromotionPromptEnabled) {
            showPromotionPrompt();
        }
    }

    /**
     * Null-checked the same way as in the page methods.
     */
    public void hidePermissionRequest() {
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
    }

    /**
     * Each non-emoji page hides all three promotion hints, which only the emoji page shows.
     */
    public void showStickerPage() {
        stickerView.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        gifView.setVisibility(GONE);
        artView.setVisibility(GONE);
        emoticonsPalettesView.setVisibility(GONE);
        symbolView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_Sticker);
        hidePromptPopups();
    }

    /**
     * Also called by the permission grant button after it launches the setup activity.
     */
    public void showGifPage() {
        gifView.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        artView.setVisibility(GONE);
        emoticonsPalettesView.setVisibility(GONE);
        symbolView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_GIF);
        hidePromptPopups();
    }

    public void showArtPage() {
        artView.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        gifView.setVisibility(GONE);
        emoticonsPalettesView.setVisibility(GONE);
        symbolView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_ART);
        hidePromptPopups();
    }

    /**
     * emoticonsPalettesView backs the TAB_Emoticon position.
     */
    public void showEmoticonPage() {
        emoticonsPalettesView.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        gifView.setVisibility(GONE);
        artView.setVisibility(GONE);
        symbolView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_Emoticon);
        hidePromptPopups();
    }

    public void showSymbolPage() {
        symbolView.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        gifView.setVisibility(GONE);
        artView.setVisibility(GONE);
        emoticonsPalettesView.setVisibility(GONE);
        if (permissionRequestLayout != null) {
            permissionRequestLayout.setVisibility(GONE);
        }
        setBtnImgAndBg(TAB_Symbol);
        hidePromptPopups();
    }

    @Override
    public void onClick(final View v) {
        boolean isEmoji = false;
        try {
            isEmoji = InputMethodSubtypeManager.getInstance().getCurrentSubtype().getExtraValueOf("KeyboardLayoutSet").equals("emoji");
        } catch (NullPointerException e) {
            // no current subtype or layout set: treat as a non-emoji layout
        }
        int code = -3;
        if (isEmoji) {
            code = -29;
        }
        keyboardActionListener.onPressKey(code, 0 /* repeatCnt */, true);
        keyboardActionListener.onCodeInput(code, -1, -1);
        keyboardActionListener.onReleaseKey(code, false);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (getVisibility() != VISIBLE) {
            if (emojiNumberView != null && emojiNumberView.getVisibility() == VISIBLE) {
                emojiNumberView.setVisibility(GONE);
            }
        }
    }

    /**
     * Delivers blurred bitmaps from setBlurBg's worker thread to the looper the handler was
     * created on. It holds the view only through a WeakReference, so a pending message does not
     * keep the view reachable; if the view has already been collected, the message is dropped.
     */
    public static final class BlurHandler extends Handler {
        private WeakReference<EmojiContainerView> emojiContainerViewWeakReference;

        public BlurHandler(EmojiContainerView emojiContainerView) {
            emojiContainerViewWeakReference = new WeakReference<EmojiContainerView>(
                    emojiContainerView);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            EmojiContainerView v = emojiContainerViewWeakReference.get();
            if (v == null) {
                return;
            }
            // What 0 is the only message sent, with the Bitmap in obj; other codes are ignored.
            if (msg.what == 0) {
                v.setBackgroundDrawable(new BitmapDrawable(
                        ((Bitmap) msg.obj)));
            }

        }

    }

    /**
     * Created in the constructor; setBlurBg's worker thread posts to it.
     */
    public BlurHandler blurHandler;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (gifView.getVisibility() == VISIBLE) {
                gifView.setVisibility(VISIBLE);
            }
        }

        final boolean isPromotionPromptEnabled = RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_use_emoji_prompt_popup");

        if (emojiView.getVisibility() == VISIBLE && !BillingHelper.isPurchased(context) && isPromotionPromptEnabled) {
            showPromotionPrompt();
        }
        if (permissionRequestLayout != null && PermissionHelper.hasPermissions(context, StoragePermissions.PERMISSIONS)) {
            permissionRequestLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onExpand() {
        if (emojiNumberView != null) {
            emojiNumberView.setVisibility(View.VISIBLE);
            emojiNumberView.enteredNumber = 0;
        }

    }

    @Override
    public void onCollapse() {
        if (emojiNumberView != null) {
            emojiNumberView.setVisibility(View.GONE);
            emojiNumberView.enteredNumber = 0;
        }
    }

    /**
     * Thin wrappers that set the background directly, without the blur in setBlurBg.
     */
    public void setBgDrawable(Drawable drawable) {
        this.setBackgroundDrawable(drawable);
    }

    public void setBgColor(int color) {
        this.setBackgroundColor(color);
    }


    /**
     * Sets a blurred copy of a BitmapDrawable as the background, asynchronously. A null drawable,
     * or one that is not a BitmapDrawable, is ignored and the background stays as it was; a
     * BitmapDrawable with no bitmap is set as is. Otherwise a new thread blurs the bitmap and
     * posts it to blurHandler, so the background changes after this method returns; each call
     * starts its own thread and, when calls overlap, the message handled last wins.
     */
    public void setBlurBg(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            final Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (srcBitmap != null) {
                // Stack blur with a radius of 30 on a copy, off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap destBitmap = null;
                        try {
                            // Works on a copy so the drawable's own bitmap is untouched; ARGB_8888
                            // gives 32-bit pixels and the copy is mutable, which setPixels
                            // requires.
                            destBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            int w = destBitmap.getWidth();
                            int h = destBitmap.getHeight();
                            int wm = w - 1;
                            int hm = h - 1;
                            int wh = w * h;
                            int[] pix = new int[wh];
                            destBitmap.getPixels(pix, 0, w, 0, 0, w, h);

                            int[] r = new int[wh];
                            int[] g = new int[wh];
                            int[] b = new int[wh];
                            // Clamped neighbour offsets, filled on the first row of the horizontal
                            // pass and again on the first column of the vertical pass, then
                            // reused; max(w, h) entries serve both.
                            int[] vmin = new int[Math.max(w, h)];
                            int rSum, gSum, bSum, dv[];
                            // 961 is the sum of the triangular weights 31 - |i| for i from -30 to
                            // 30: 31 + 2 × (30 + 29 + … + 1) = 31 + 930. The largest weighted sum
                            // is 255 × 961, so 256 × 961 entries cover every sum, and dv[sum] =
                            // sum / 961 turns it back into a channel from 0 to 255. A flat region
                            // of value 100 gives 96100, and dv[96100] = 100.
                            int temp = 256 * 961;
                            dv = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                dv[i] = (i / 961);
                            }

                            int yw = 0, yi = 0;
                            // Ring buffer of the 61 pixels in the window (30 on each side plus the
                            // centre), one RGB triple per slot.
                            int[][] stack = new int[61][3];
                            int stackPointer;
                            int stackStart;
                            int[] sir;
                            int rbs;
                            // Weight of the centre pixel; weights fall by one per step to 1 at
                            // distance 30.
                            int r1 = 31;
                            // The out sums hold the centre and left half of the window, the in
                            // sums the right half; subtracting out and adding in on each step
                            // shifts all the triangular weights by one pixel without adding up all
                            // 61 again.
                            int routSum, goutSum, boutSum;
                            int rinSum, ginSum, binSum;

                            // Horizontal pass: blurs each row of pix into the separate r, g and b
                            // planes; alpha is dropped here and taken from pix again in the
                            // vertical pass.
                            for (int y = 0; y < h; y++) {
                                rSum = gSum = bSum = routSum = goutSum = boutSum = rinSum = ginSum = binSum = 0;
                                // Primes the window for x = 0: positions left of the row reuse
                                // pixel 0 through max(i, 0), and positions past the end reuse the
                                // last pixel through min(wm, ...).
                                for (int i = -30; i <= 30; i++) {
                                    int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                                    sir = stack[i + 30];
                                    sir[0] = (p & 0xff0000) >> 16;
                                    sir[1] = (p & 0x00ff00) >> 8;
                                    sir[2] = (p & 0x0000ff);
                                    rbs = r1 - Math.abs(i);
                                    rSum += sir[0] * rbs;
                                    gSum += sir[1] * rbs;
                                    bSum += sir[2] * rbs;

                                    if (i > 0) {
                                        rinSum += sir[0];
                                        ginSum += sir[1];
                                        binSum += sir[2];
                                    } else {
                                        routSum += sir[0];
                                        goutSum += sir[1];
                                        boutSum += sir[2];
                                    }
                                }
                                // Slot 30 holds the centre pixel.
                                stackPointer = 30;

                                for (int x = 0; x < w; x++) {

                                    // Writes the current weighted average before the window
                                    // slides.
                                    r[yi] = dv[rSum];
                                    g[yi] = dv[gSum];
                                    b[yi] = dv[bSum];

                                    // Subtracting the out sums lowers every left-side weight by
                                    // one, so the pixel at distance 30 drops to weight 0.
                                    rSum -= routSum;
                                    gSum -= goutSum;
                                    bSum -= boutSum;

                                    // stackPointer - 30 + 61, taken modulo 61, is the slot of the
                                    // leftmost pixel, which is reused next for the incoming one;
                                    // adding 61 keeps the value non-negative before the modulo.
                                    stackStart = stackPointer - 30 + 61;
                                    sir = stack[stackStart % 61];

                                    routSum -= sir[0];
                                    goutSum -= sir[1];
                                    boutSum -= sir[2];

                                    if (y == 0) {
                                        // Column of the pixel entering at the right, x + 31,
                                        // clamped to the last column so the edge pixel repeats; it
                                        // depends only on x, so it is filled on the first row.
                                        vmin[x] = Math.min(x + 30 + 1, wm);
                                    }
                                    int p = pix[yw + vmin[x]];

                                    sir[0] = (p & 0xff0000) >> 16;
                                    sir[1] = (p & 0x00ff00) >> 8;
                                    sir[2] = (p & 0x0000ff);

                                    // The entering pixel joins the right half with weight 1, and
                                    // adding the in sums then raises every right-side weight by
                                    // one.
                                    rinSum += sir[0];
                                    ginSum += sir[1];
                                    binSum += sir[2];

                                    rSum += rinSum;
                                    gSum += ginSum;
                                    bSum += binSum;

                                    // Advances the centre; the pixel that becomes the new centre
                                    // moves from the in sums to the out sums.
                                    stackPointer = (stackPointer + 1) % 61;
                                    sir = stack[stackPointer % 61];

                                    routSum += sir[0];
                                    goutSum += sir[1];
                                    boutSum += sir[2];

                                    rinSum -= sir[0];
                                    ginSum -= sir[1];
                                    binSum -= sir[2];

                                    yi++;
                                }
                                // yw is the start of the current row in pix; yi advances one pixel
                                // per x and so ends each row at the start of the next.
                                yw += w;
                            }
                            // Vertical pass over the r, g and b planes, column by column, writing
                            // the final pixels back into pix.
                            for (int x = 0; x < w; x++) {
                                rSum = gSum = bSum = routSum = goutSum = boutSum = rinSum = ginSum = binSum = 0;
                                // yp starts 30 rows above the top and max(0, yp) clamps those rows
                                // to row 0; yp stops advancing once i reaches hm, so a short
                                // bitmap repeats its last row.
                                int yp = -30 * w;
                                for (int i = -30; i <= 30; i++) {
                                    yi = Math.max(0, yp) + x;
                                    sir = stack[i + 30];
                                    sir[0] = r[yi];
                                    sir[1] = g[yi];
                                    sir[2] = b[yi];

                                    rbs = r1 - Math.abs(i);
                                    rSum += r[yi] * rbs;
                                    gSum += g[yi] * rbs;
                                    bSum += b[yi] * rbs;

                                    if (i > 0) {
                                        rinSum += sir[0];
                                        ginSum += sir[1];
                                        binSum += sir[2];
                                    } else {
                                        routSum += sir[0];
                                        goutSum += sir[1];
                                        boutSum += sir[2];
                                    }

                                    if (i < hm) {
                                        yp += w;
                                    }
                                }
                                yi = x;
                                stackPointer = 30;
                                for (int y = 0; y < h; y++) {
                                    // Keeps the original alpha byte and combines it with the
                                    // averaged channels.
                                    pix[yi] = (0xff000000 & pix[yi]) | (dv[rSum] << 16)
                                            | (dv[gSum] << 8) | dv[bSum];
                                    rSum -= routSum;
                                    gSum -= goutSum;
                                    bSum -= boutSum;

                                    stackStart = stackPointer - 30 + 61;
                                    sir = stack[stackStart % 61];

                                    routSum -= sir[0];
                                    goutSum -= sir[1];
                                    boutSum -= sir[2];

                                    if (x == 0) {
                                        // Offset in pix of row y + 31, clamped to the last row; it
                                        // depends only on y, so it is filled on the first column,
                                        // overwriting the horizontal-pass values that are no
                                        // longer needed.
                                        vmin[y] = Math.min(y + 31, hm) * w;
                                    }
                                    int p = x + vmin[y];

                                    sir[0] = r[p];
                                    sir[1] = g[p];
                                    sir[2] = b[p];

                                    rinSum += sir[0];
                                    ginSum += sir[1];
                                    binSum += sir[2];

                                    rSum += rinSum;
                                    gSum += ginSum;
                                    bSum += binSum;

                                    stackPointer = (stackPointer + 1) % 61;
                                    sir = stack[stackPointer];

                                    routSum += sir[0];
                                    goutSum += sir[1];
                                    boutSum += sir[2];

                                    rinSum -= sir[0];
                                    ginSum -= sir[1];
                                    binSum -= sir[2];

                                    yi += w;
                                }
                            }
                            // Writes the blurred pixels into the mutable copy.
                            destBitmap.setPixels(pix, 0, w, 0, 0, w, h);
                        } catch (Exception | OutOfMemoryError e) {
                            // On any Exception or OutOfMemoryError the unblurred source is posted
                            // instead, so a background is still set.
                            destBitmap = srcBitmap;
                        }
                        // Posts the blurred copy, or the source after a failure, to blurHandler;
                        // the background itself is set by the handler, not on this worker thread.
                        blurHandler.sendMessage(blurHandler.obtainMessage(0, destBitmap));
                    }
                }).start();
            } else {
                setBackgroundDrawable(drawable);
            }
        }
    }

    void showAndroid7PromptIfNeeded() {
        // Shows the android7 prompt only when the stored kbd_emoji_style_before_reset_to_native
        // value is the string "0", the advertised package is not installed and
        // boolean_android7_prompt_shown is false. The flag is written as soon as the prompt
        // appears, so it is not shown again even if the user never acts on it.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String nativeKey = prefs.getString("kbd_emoji_style_before_reset_to_native", "");
        final boolean android7PromptShown = prefs.getBoolean("boolean_android7_prompt_shown", false);
        if ("0".equals(nativeKey) && !PromotionUtils.isAppInstalled(context, "com.emojifamily.emoji.keyboard.style.android7emoji")
                && !android7PromptShown) {
            android7PromptView.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("boolean_android7_prompt_shown", true).apply();
            EventTracker.logEvent(context, "Android7_Emoji_Prompt_Shown");
        }
    }

    /**
     * Shows at most one hint panel chosen from remote config json_emoji_prompt, then may show a
     * separate cross-promotion. Empty JSON, or any exception while parsing or filling a panel,
     * falls back to showFallbackPrompt; JSON that parses to null or has no plugins shows no hint.
     * Each hint shown records prefs_popup_prompt_recent_time, which the check at the end reads.
     */
    private void showPromotionPrompt() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String json = RemoteConfigManager.getInstance().remoteConfig.getString("json_emoji_prompt");

        if (TextUtils.isEmpty(json)) {
            showFallbackPrompt();
        } else {
            try {
                Type type = new TypeToken<EmojiPrompt>() {
                }.getType();
                EmojiPrompt prompt = new Gson().fromJson(json, type);
                if (prompt != null && prompt.plugins != null) {
                    ArrayList<EmojiPrompt.EmojiStyle> emojiString = new ArrayList<>();
                    emojiString.clear();
                    // Keeps only non-null entries whose package name, image, title and content are
                    // all non-empty.
                    for (int i = 0; i < prompt.plugins.length; i++) {
                        EmojiPrompt.EmojiStyle emojiStyle = prompt.plugins[i];
                        if (emojiStyle != null &&
                                !TextUtils.isEmpty(emojiStyle.package_name) &&
                                !TextUtils.isEmpty(emojiStyle.img) &&
                                !TextUtils.isEmpty(emojiStyle.title) &&
                                !TextUtils.isEmpty(emojiStyle.content)) {
                            emojiString.add(emojiStyle);
                        }
                    }

                    // Entries are tried in config order. The check at the top ends the loop once
                    // any hint is visible, including one left open by an earlier call, so at most
                    // one new hint appears per call. Unknown package names, dismissed hints and
                    // installed packages fall through to the next entry.
                    for (EmojiPrompt.EmojiStyle style : emojiString) {
                        if (twitterHintView.getVisibility() == VISIBLE ||
                                android8HintView.getVisibility() == VISIBLE ||
                                emojioneHintView.getVisibility() == VISIBLE) {
                            break;
                        }
                        if (style.package_name.equals("com.emojifamily.emoji.keyboard.font.twitteremoji")
                                && !prefs.getBoolean("prefs_twitter_emoji_prompt", false)
                                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
                            twitterHintView.setVisibility(View.VISIBLE);

                            final String title = style.title;
                            if (!TextUtils.isEmpty(title)) {
                                twitterTitle.setText(title);
                            }

                            final String desc = style.content;
                            if (!TextUtils.isEmpty(desc)) {
                                twitterDesc.setText(desc);
                            }

                            final String imageUrl = style.img;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                try {
                                    // Glide loads the image asynchronously, with the line drawable
                                    // shown while loading and on error; an exception thrown by the
                                    // call itself is only logged, and the hint stays shown.
                                    Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.tw_emoji_line).error(R.drawable.tw_emoji_line).into(twitterImage);
                                } catch (Exception e) {
                                    Log.w("EmojiContainerView", "Exception happens during loading image by glide " + e.getMessage());
                                }
                            }

                            // apply updates the in-memory preferences at once, so the one-day
                            // check at the end of this method already sees this time.
                            prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
                            EventTracker.logEvent(context,
                                    "Show_emojiviewpopup_twitteremoji");
                        } else if (style.package_name.equals("com.emojifamily.emoji.keyboard.style.androidemoji")
                                && !prefs.getBoolean("prefs_android8_emoji_prompt", false)
                                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.androidemoji")) {
                            android8HintView.setVisibility(View.VISIBLE);

                            final String title = style.title;
                            if (!TextUtils.isEmpty(title)) {
                                android8Title.setText(title);
                            }

                            final String desc = style.content;
                            if (!TextUtils.isEmpty(desc)) {
                                android8Desc.setText(desc);
                            }

                            final String imageUrl = style.img;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                try {
                                    Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.android8_emoji_line).error(R.drawable.android8_emoji_line).into(android8Image);
                                } catch (Exception e) {
                                    Log.w("EmojiContainerView", "Exception happens during loading image by glide " + e.getMessage());
                                }
                            }

                            prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
                            EventTracker.logEvent(context,
                                    "Show_emojiviewpopup_android8emoji");
                        } else if (style.package_name.equals("com.emojifamily.emoji.keyboard.style.coloremoji")
                                && !prefs.getBoolean("prefs_emojione_color_emoji_prompt", false)
                                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")) {
                            emojioneHintView.setVisibility(View.VISIBLE);

                            final String title = style.title;
                            if (!TextUtils.isEmpty(title)) {
                                emojioneTitle.setText(title);
                            }

                            final String desc = style.content;
                            if (!TextUtils.isEmpty(desc)) {
                                emojioneDesc.setText(desc);
                            }

                            final String imageUrl = style.img;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                try {
                                    Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.emojione_emoji_line).error(R.drawable.emojione_emoji_line).into(emojioneImage);
                                } catch (Exception e) {
                                    Log.w("EmojiContainerView", "Exception happens during loading image by glide " + e.getMessage());
                                }
                            }

                            prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
                            EventTracker.logEvent(context,
                                    "Show_emojiviewpopup_coloremoji");
                        }
                    }
                }
            } catch (Exception e) {
                showFallbackPrompt();
            }
        }
        // Defaults to -1 when no hint has been shown, which makes the difference exceed a day (24
        // × 60 × 60 × 1000 = 86,400,000 ms). Because showing a hint above stores the current time,
        // the cross-promotion cannot run in the same call as a hint; it also needs focus and a
        // visible container.
        final long recentShowPromotionPopupTime = prefs.getLong("prefs_popup_prompt_recent_time", -1);
        if (hasFocus() && getVisibility() == View.VISIBLE && System.currentTimeMillis() - recentShowPromotionPopupTime >= (24 * 60 * 60 * 1000)) {
            boolean isCrossPromotionTurnOn = prefs.getBoolean("pref_app_promotion_turn_on", false);
            // pref_app_promotion_show_in_emoji stores whether showPromotion reported success;
            // while it is true the cross-promotion is skipped, and a false result leaves it
            // eligible on a later call.
            boolean isPromotionPopupShownAlready = isCrossPromotionTurnOn
                    && prefs.getBoolean("pref_app_promotion_show_in_emoji", false);
            // Runs only when pref_app_promotion_turn_on is true and no earlier success is
            // recorded; the hint panels are cleared first.
            if (isCrossPromotionTurnOn && !isPromotionPopupShownAlready) {
                hidePromptPopups();
                // The cast requires keyboardActionListener to be a LatinIME.
                final boolean shown = PromotionUtils.showPromotion((LatinIME) keyboardActionListener, false);
                prefs.edit().putBoolean("pref_app_promotion_show_in_emoji", shown).apply();
            }
        }
    }

    /**
     * Used by every non-emoji page and before a cross-promotion; leaves android7PromptView alone
     * and changes no preference flag.
     */
    final void hidePromptPopups() {
        twitterHintView.setVisibility(View.GONE);
        emojioneHintView.setVisibility(View.GONE);
        android8HintView.setVisibility(View.GONE);
    }

    /**
     * Used when remote config gives no JSON or it cannot be used: tries the twitterHintView,
     * android8HintView and emojioneHintView panels in that fixed order and takes the first whose
     * flag is false and whose package is not installed. The panels keep the title, text and image
     * from the layout. If the chosen panel is already visible nothing happens, and later panels
     * are not considered.
     */
    private void showFallbackPrompt() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("prefs_twitter_emoji_prompt", false)
                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
            if (twitterHintView.getVisibility() != VISIBLE) {
                twitterHintView.setVisibility(View.VISIBLE);
                prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
                EventTracker.logEvent(context,
                        "Show_emojiviewpopup_twitteremoji");
            }
        } else if (!prefs.getBoolean("prefs_android8_emoji_prompt", false)
                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.androidemoji")) {
            if (android8HintView.getVisibility() != VISIBLE) {
                android8HintView.setVisibility(View.VISIBLE);
                prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
                EventTracker.logEvent(context,
                        "Show_emojiviewpopup_android8emoji");
            }
        } else if (!prefs.getBoolean("prefs_emojione_color_emoji_prompt", false)
                && !PromotionUtils.isAppInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")
                && emojioneHintView.getVisibility() != VISIBLE) {
            emojioneHintView.setVisibility(View.VISIBLE);
            prefs.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
            EventTracker.logEvent(context,
                    "Show_emojiviewpopup_coloremoji");
        }
    }

    /**
     * Makes the delete button send -5 once on press and then repeatedly while held. onTouch starts
     * a RepeatThread on ACTION_DOWN and stops it on ACTION_UP or ACTION_CANCEL; the thread only
     * counts time, and each repeat is posted to the main thread, where sendDeleteCode calls the
     * listener.
     */
    static final class KeyRepeatTouchListener implements View.OnTouchListener {
        /**
         * Both in milliseconds, read from config_key_repeat_interval and
         * config_key_repeat_start_timeout; the interval is the sleep time and the timeout the
         * threshold before repeats begin.
         */
        private final long repeatInterval;
        private final long repeatStartTimeout;
        /**
         * Starts as EMPTY_LISTENER, so delete codes go nowhere until another listener is assigned
         * to this field.
         */
        KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

        private RepeatThread repeatThread;
        /**
         * Bound to the main looper no matter which thread creates the listener, so the posted
         * repeats run there.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public KeyRepeatTouchListener(Context context) {
            Resources res = context.getResources();
            repeatStartTimeout = res.getInteger(R.integer.config_key_repeat_start_timeout);
            repeatInterval = res.getInteger(R.integer.config_key_repeat_interval);
        }

        /**
         * Synchronized with stopRepeat so that starting and stopping do not interleave; a running
         * thread is asked to stop before a new one starts.
         */
        private synchronized void startRepeat() {
            if (repeatThread != null) {
                stopRepeat();
            }
            repeatThread = new RepeatThread();
            repeatThread.start();
        }

        /**
         * Only sets the flag; because the field is volatile, the thread sees it the next time it
         * checks its loop condition, and a repeat already posted to mainHandler still runs.
         */
        private synchronized void stopRepeat() {
            repeatThread.stopRequested = true;
            repeatThread = null;
        }

        /**
         * Called from onTouch, and for repeats through mainHandler, so the listener receives
         * these calls on the main thread.
         */
        public void sendDeleteCode(final int repeatCount) {
            // -5 is the delete key code, -1 means no coordinate
            keyboardActionListener.onPressKey(-5,
                    repeatCount /* repeatCnt */, true /* isSinglePointer */);
            keyboardActionListener.onCodeInput(-5, -1, -1);
            keyboardActionListener.onReleaseKey(-5, false);
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.drawable.gray_bg);
                    sendDeleteCode(0);
                    startRepeat();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view.setBackgroundResource(R.drawable.no_drawable);
                    stopRepeat();
                    return true;
            }
            return false;
        }

        /**
         * Counts time in steps of repeatInterval instead of reading the clock, and ends when
         * stopRequested is set or after 30,000 ms of steps. A repeat is posted only once the
         * counter passes repeatStartTimeout: with a timeout of 400 and an interval of 50, nothing
         * is posted at timers 0 through 400, the first repeat goes out at timer 450 with count 10,
         * then one every 50 ms with counts 11, 12 and so on.
         */
        final class RepeatThread extends Thread {
            public volatile boolean stopRequested = false;

            @Override
            public void run() {
                // Starts at 1 because the ACTION_DOWN press already sent count 0; it grows on
                // every step, including steps before the timeout, so the first posted repeat
                // carries a higher count.
                int repeatCount = 1;
                long timer = 0;
                while (timer < 30000 && !stopRequested) {
                    if (timer > repeatStartTimeout) {
                        // Copied into a final local so the posted Runnable gets this step's value.
                        final int count = repeatCount;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendDeleteCode(count);
                            }
                        });
                    }
                    timer += repeatInterval;
                    ++repeatCount;
                    // An interrupt only ends this sleep early; the loop goes on until it is
                    // stopped or times out.
                    try {
                        Thread.sleep(repeatInterval);
                    } catch (InterruptedException e) {
                        // That's OK.
                    }
                }
            }
        }
    }

    /**
     * Created in the constructor and attached to delete_btn in onFinishInflate.
     */
    final KeyRepeatTouchListener deleteTouchListener;
}
