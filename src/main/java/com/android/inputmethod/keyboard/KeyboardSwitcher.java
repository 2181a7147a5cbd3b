package com.android.inputmethod.keyboard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.inputmethod.keyboard.internal.EmojiCodes;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSizeSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.WallpaperSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.EmailSuggestionView;
import com.android.inputmethod.latin.kkuirearch.views.TopSuggestionSettingView;
import com.android.inputmethod.latin.kkuirearch.views.TranslationEditText;
import com.brinefen.keyboard.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import emoji.keyboard.emoticonkeyboard.resources.KeyStateDrawables;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

/**
 * Builds the input view of LatinIME and switches what it shows: the letters keyboard, the emoji
 * container (emoji, sticker, GIF, art, emoticon and symbol pages), the edit panel, and the top
 * menu laid over them. It hands the IME to every panel as its key listener.
 */
public final class KeyboardSwitcher implements KeyboardView.OnKeyboardActionListener {
    /** The share of the width that the keys keep in the one-hand and thumb styles. */
    private static final float ONE_HAND_SCALE = 0.8f;

    private final LatinIME ime;
    private FrameLayout inputFrame;
    private LettersKeyboardView lettersView;
    /** The letters' background as the platform's style has it. */
    private Drawable lettersBackground;
    private EmojiContainerView emojiContainer;
    private EditPanelView editPanel;
    private TopMenuPopupViewPager topMenu;
    private View topStrip;
    private TopSuggestionSettingView topBar;
    private EmailSuggestionView emailView;
    private TranslationView translationView;
    private InputConnection translationConnection;
    /** Whether the letters view shows the symbols keyboard. */
    private boolean symbols;

    public KeyboardSwitcher(final LatinIME ime) {
        this.ime = ime;
    }

    public View createInputView() {
        final LayoutInflater inflater = LayoutInflater.from(ime);
        inputFrame = (FrameLayout) inflater.inflate(R.layout.input_view, null);
        translationConnection = null;

        topStrip = inputFrame.findViewById(R.id.top_strip);
        topBar = (TopSuggestionSettingView) inputFrame.findViewById(R.id.top_suggestion_setting_view);
        topBar.setKeyboardActionListener(ime);
        emailView = (EmailSuggestionView) inputFrame.findViewById(R.id.email_suggestion_view);
        emailView.setKeyboardActionListener(ime);
        translationView = (TranslationView) inputFrame.findViewById(R.id.translation_view);
        translationView.setKeyboardActionListener(ime);
        translationView.setInputConnection(ime.getRichInputConnection());

        lettersView = (LettersKeyboardView) inputFrame.findViewById(R.id.letters_keyboard_view);
        lettersView.setPreviewEnabled(false);
        lettersView.setOnKeyboardActionListener(this);
        lettersBackground = lettersView.getBackground();

        emojiContainer = (EmojiContainerView) inputFrame.findViewById(R.id.emoji_container_view);
        emojiContainer.keyboardActionListener = ime;
        emojiContainer.deleteTouchListener.keyboardActionListener = ime;
        emojiContainer.emojiView.keyboardActionListener = ime;
        ((EmojiSuggestionView) emojiContainer.findViewById(R.id.emoji_suggestion_view))
                .setKeyboardActionListener(ime);
        emojiContainer.stickerView.keyboardListener = ime;
        ((ImojiPageView) emojiContainer.stickerView.findViewById(R.id.imoji_page_view)).setKeyboardActionListener(ime);
        emojiContainer.gifView.keyboardListener = ime;
        emojiContainer.artView.keyListener = ime;
        emojiContainer.emoticonsPalettesView.listener = ime;
        emojiContainer.symbolView.keyboardActionListener = ime;

        editPanel = (EditPanelView) inputFrame.findViewById(R.id.edit_panel_view);
        editPanel.setKeyboardActionListener(ime);

        topMenu = (TopMenuPopupViewPager) inflater.inflate(R.layout.top_menu_popup_view_pager,
                inputFrame, false);
        topMenu.setKeyboardActionListener(ime);
        topMenu.parentLayout = inputFrame;
        showLetters();
        return inputFrame;
    }

    private void show(final View view) {
        // The panels have a top row of their own; the strip goes with the letters.
        topStrip.setVisibility(view == lettersView ? View.VISIBLE : View.GONE);
        lettersView.setVisibility(view == lettersView ? View.VISIBLE : View.GONE);
        emojiContainer.setVisibility(view == emojiContainer ? View.VISIBLE : View.GONE);
        editPanel.setVisibility(view == editPanel ? View.VISIBLE : View.GONE);
        dismissTopMenu();
    }

    public void showLetters() {
        if (inputFrame != null) {
            show(lettersView);
        }
    }

    /**
     * Builds the letters keyboard as the layout settings have it: the top row
     * (show_top_number_row_emoji "1" the numbers, "2" the emoji of TopEmojiSettingActiviy, "0"
     * none), the arrow row (show_bottom_arrows_row), the key height (keyboard_layout_size) and the
     * style (keyboard_layout_style_id: 1 and 2 the keys narrowed to the left or the right for one
     * hand, 3 the keys split into two halves at the sides, 0 the full width).
     */
    public void loadLettersKeyboard() {
        loadKeyboard(false);
    }

    /** Builds the letters, or the symbols (kbd_symbols.xml) at the same size and style. */
    private void loadKeyboard(final boolean symbols) {
        this.symbols = symbols;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        final String topRow = prefs.getString("show_top_number_row_emoji", "0");
        final boolean arrows = prefs.getBoolean("show_bottom_arrows_row", false);
        final int mode = topRow.equals("0") ? (arrows ? R.id.mode_arrow_row : 0)
                : (arrows ? R.id.mode_top_and_arrow_rows : R.id.mode_top_row);
        final int width = ime.getResources().getDisplayMetrics().widthPixels;
        final Keyboard keyboard = new Keyboard(ime, symbols ? R.xml.kbd_symbols : R.xml.kbd_letters, mode, width,
                Math.round(ime.getResources().getDimension(R.dimen.config_key_height)
                        * prefs.getFloat("keyboard_layout_size", 1)));
        final List<Keyboard.Key> keys = keyboard.getKeys();
        if (topRow.equals("2") && !symbols) {
            // The row as TopEmojiSettingActiviy saves it, or its default row while none is saved.
            final String json = prefs.getString("prefs_top_row_emojis", "");
            final List<String> emojis = TextUtils.isEmpty(json)
                    ? Arrays.asList(ime.getResources().getStringArray(R.array.emoji_line))
                    : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
            for (int i = 0; i < emojis.size(); i++) {
                final Keyboard.Key key = keys.get(i);
                key.label = key.text = EmojiCodes.getOutputText(emojis.get(i));
                key.codes = new int[] {EmojiCodes.getPrimaryCode(emojis.get(i))};
            }
        }
        final int style = prefs.getInt("keyboard_layout_style_id", 0);
        if (style != 0) {
            for (final Keyboard.Key key : keys) {
                final boolean right = style == 2 || style == 3 && key.x + key.width / 2 > width / 2;
                key.x = right ? width - Math.round((width - key.x) * ONE_HAND_SCALE) : Math.round(key.x * ONE_HAND_SCALE);
                key.width = Math.round(key.width * ONE_HAND_SCALE);
            }
        }
        lettersView.setKeyboard(keyboard);
    }

    /**
     * Picks what the strip shows for the field: the mail domains in a mail address field, the
     * translation bar while translation is on (top_bar_translation), the top bar otherwise.
     */
    public void updateTopStrip(final EditorInfo info) {
        if (inputFrame == null) {
            return;
        }
        final int variation = info == null ? 0 : info.inputType & InputType.TYPE_MASK_VARIATION;
        final boolean mail = info != null && (info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        final boolean translation = !mail && PreferenceManager.getDefaultSharedPreferences(ime)
                .getBoolean("top_bar_translation", false);
        emailView.setVisibility(mail ? View.VISIBLE : View.GONE);
        translationView.setVisibility(translation ? View.VISIBLE : View.GONE);
        topBar.setVisibility(mail || translation ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads what the theme, wallpaper, colour, font and font size pages saved into the letters,
     * the top strip, the emoji container and the translation bar; LatinIME calls it each time the
     * input view is shown. A wallpaper is the background before a custom colour, and that before
     * the theme's.
     */
    public void applySettings() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        final boolean themed = ThemeResources.hasThemePackage(ime);
        final String theme = ThemeResources.getThemePackage(ime);
        final int keyColor = customColor(ColorSettingFragment.PREF_KEY_KEY_BG_COLOR);
        lettersView.keyBackground = keyColor != 0 ? ColorSettingFragment.getBackGroundSelector(keyColor)
                : themed ? KeyStateDrawables.buildKeyDrawable(ime) : null;
        final int textColor = customColor(ColorSettingFragment.PREF_KEY_TEXT_COLOR);
        lettersView.keyTextColor = textColor != 0 ? textColor
                : themed ? ThemeResources.loadColor(ime, theme, "keyTextColor") : 0;
        lettersView.typeface = EditPanelView.loadCustomTypeface(ime);
        lettersView.textScale = prefs.getInt(FontSizeSettingFragment.PREF_KEY_FONT_SIZE_PORTRAIT,
                FontSizeSettingFragment.DEFAULT_FONT_SIZE_SCALE);
        lettersView.invalidateAllKeys();

        final int keyboardColor = customColor(ColorSettingFragment.PREF_KEY_KEYBOARD_BG_COLOR);
        Drawable background = themed ? ThemeResources.loadDrawable(ime, theme, "keyboard_background") : null;
        if (background == null) {
            background = lettersBackground;
        }
        if (WallpaperSettingFragment.isCustomWallpaperEnable(ime)) {
            final Bitmap wallpaper = Utils.decodeSampledBitmapFromFile(
                    prefs.getString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, null), 720, 640);
            background = new BitmapDrawable(ime.getResources(), wallpaper);
            emojiContainer.setBlurBg(new BitmapDrawable(ime.getResources(), wallpaper));
            translationView.setBgDrawable(new BitmapDrawable(ime.getResources(), wallpaper));
        } else {
            if (keyboardColor != 0) {
                background = new ColorDrawable(keyboardColor);
                emojiContainer.setBgColor(keyboardColor);
            } else {
                emojiContainer.setBgDrawable(null);
            }
            translationView.setBgDrawable(null);
        }
        lettersView.setBackgroundDrawable(background);

        topStrip.setBackgroundColor(customColor(ColorSettingFragment.PREF_KEY_SUGGEST_BG_COLOR));
        final int suggestColor = customColor(ColorSettingFragment.PREF_KEY_SUGGEST_TEXT_COLOR);
        final int stripColor = suggestColor != 0 ? suggestColor : topBar.getIconColor();
        for (final ImageButton button : topBar.imageButtons) {
            button.setColorFilter(stripColor);
        }
        for (int i = 0; i < emailView.getChildCount(); i++) {
            ((TextView) emailView.getChildAt(i)).setTextColor(stripColor);
        }
    }

    /** The colour the colour page saved under the key while custom colours are on, else 0 (none). */
    private int customColor(final String key) {
        final int color = ColorSettingFragment.getColorSettingValue(ime, key);
        return ColorSettingFragment.isCustomColorEnable(ime) && color != 0xFFFFFF ? color : 0;
    }

    /** The translation bar's own field while the bar shows: what is typed then goes there. */
    public InputConnection getTranslationConnection() {
        if (translationView == null || !translationView.isShown()) {
            return null;
        }
        if (translationConnection == null) {
            final TranslationEditText field = (TranslationEditText) translationView.findViewById(R.id.et_input);
            translationConnection = field.onCreateInputConnection(new EditorInfo());
        }
        return translationConnection;
    }

    /** Shows the container; the caller picks its page. */
    public EmojiContainerView showEmojiContainer() {
        show(emojiContainer);
        return emojiContainer;
    }

    public void showEditPanel() {
        show(editPanel);
        editPanel.refreshCopiedText();
    }

    public void setSelectionMode(final boolean selecting) {
        if (editPanel != null) {
            editPanel.setSelectionMode(selecting);
        }
    }

    /** Lays the top menu over the keyboard, at its size, at the given page. */
    public void showTopMenu(final int page) {
        if (!topMenu.isAttached()) {
            final int height = inputFrame.getHeight() > 0
                    ? inputFrame.getHeight() : FrameLayout.LayoutParams.MATCH_PARENT;
            inputFrame.addView(topMenu, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        topMenu.pager.setCurrentItem(page, false);
    }

    public void dismissTopMenu() {
        if (topMenu != null) {
            topMenu.detachFromParent();
        }
    }

    /**
     * Asks for the storage permission over the sticker or GIF page, whichever is showing; its
     * grant button tells the setup screen which one asked.
     */
    public void showPermissionRequest() {
        final View request = emojiContainer.permissionRequestLayout;
        ((TextView) request.findViewById(R.id.tv_title)).setText(
                emojiContainer.stickerView.getVisibility() == View.VISIBLE
                        ? R.string.permission_sticker_view_title : R.string.permission_gif_view_title);
        ((TextView) request.findViewById(R.id.tv_desc)).setText(R.string.permission_des);
        request.setVisibility(View.VISIBLE);
    }

    public void showEmojiPluginPrompt() {
        emojiContainer.showAndroid7PromptIfNeeded();
    }

    public void hideEmojiPluginPrompt() {
        emojiContainer.hidePromptPopups();
    }

    public void toggleShift() {
        lettersView.setShifted(!lettersView.isShifted());
    }

    @Override
    public void onPress(final int primaryCode) {
        ime.onPressKey(primaryCode, 0, true);
    }

    @Override
    public void onRelease(final int primaryCode) {
        ime.onReleaseKey(primaryCode, false);
    }

    /** A shifted letter goes out in upper case and ends the shift; -2 switches letters and symbols. */
    @Override
    public void onKey(final int primaryCode, final int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            loadKeyboard(!symbols);
        } else if (lettersView.isShifted() && Character.isLetter(primaryCode)) {
            lettersView.setShifted(false);
            ime.onCodeInput(Character.toUpperCase(primaryCode), -1, -1);
        } else {
            ime.onCodeInput(primaryCode, -1, -1);
        }
    }

    @Override
    public void onText(final CharSequence text) {
        ime.onTextInput(text.toString());
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
