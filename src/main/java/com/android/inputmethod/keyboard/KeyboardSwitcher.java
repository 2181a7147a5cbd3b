package com.android.inputmethod.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.brinefen.keyboard.R;

/**
 * Builds the input view of LatinIME and switches what it shows: the letters keyboard, the emoji
 * container (emoji, sticker, GIF, art, emoticon and symbol pages), the edit panel, and the top
 * menu laid over them. It hands the IME to every panel as its key listener.
 */
public final class KeyboardSwitcher implements KeyboardView.OnKeyboardActionListener {
    private final LatinIME ime;
    private FrameLayout inputFrame;
    private KeyboardView lettersView;
    private EmojiContainerView emojiContainer;
    private EditPanelView editPanel;
    private TopMenuPopupViewPager topMenu;

    public KeyboardSwitcher(final LatinIME ime) {
        this.ime = ime;
    }

    public View createInputView() {
        final LayoutInflater inflater = LayoutInflater.from(ime);
        inputFrame = (FrameLayout) inflater.inflate(R.layout.input_view, null);

        lettersView = (KeyboardView) inputFrame.findViewById(R.id.letters_keyboard_view);
        lettersView.setKeyboard(new Keyboard(ime, R.xml.kbd_letters));
        lettersView.setPreviewEnabled(false);
        lettersView.setOnKeyboardActionListener(this);

        emojiContainer = (EmojiContainerView) inputFrame.findViewById(R.id.emoji_container_view);
        emojiContainer.keyboardActionListener = ime;
        emojiContainer.deleteTouchListener.keyboardActionListener = ime;
        emojiContainer.emojiView.keyboardActionListener = ime;
        ((EmojiSuggestionView) emojiContainer.findViewById(R.id.emoji_suggestion_view))
                .setKeyboardActionListener(ime);
        emojiContainer.stickerView.keyboardListener = ime;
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

    /** A shifted letter goes out in upper case and ends the shift. */
    @Override
    public void onKey(final int primaryCode, final int[] keyCodes) {
        if (lettersView.isShifted() && Character.isLetter(primaryCode)) {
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
