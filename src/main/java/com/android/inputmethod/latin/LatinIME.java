package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.ToolbarSettings;
import com.android.inputmethod.latin.personalization.DictionaryDecayBroadcastReciever;
import com.android.inputmethod.latin.personalization.PersonalizationDictionaryCache;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.common.views.floatwindow.FloatWindowManager2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

/**
 * The input method. Its input view holds a letters keyboard and the keyboard panels (emoji,
 * sticker, GIF, art, emoticon and symbol pages, the edit panel and the top menu), all of which
 * send their keys and text here; they become edits of the current input connection.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    private static final String TAG = "LatinIME";

    /** Codes of the letters keyboard (res/xml/kbd_letters.xml). */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_TOP_MENU = -6;
    public static final int CODE_EMOJI = -11;

    private static final String CLIP_FILE_NAME = "clip_text_list_file";
    /** Clips kept besides the locked ones, as many as the clipboard panel shows. */
    private static final int MAX_CLIPS = 12;
    /** Top menu extra ids (ToolbarSettings.extraMenuIds) that name a panel of this keyboard. */
    private static final int SUB_TIP_CLIPBOARD = 13;
    private static final int SUB_TIP_SYMBOL = 15;
    private static final int SUB_TIP_EMOTICON = 16;

    /**
     * Copied texts, most recent first. The clipboard panels, the backup and the translation
     * window read and change it; saveClipArrayToFile writes it to CLIP_FILE_NAME.
     */
    public static ArrayList<ClipText> mClipArray = new ArrayList<ClipText>();

    public static class ClipText {
        public String mText;
        public boolean mIsLocked;

        public ClipText(final String text) {
            mText = text;
        }
    }

    public interface ClipChangedListener {
        void onClipChanged();
    }

    private KeyboardSwitcher keyboardSwitcher;
    /** The look the input view was built with: the panels read it only when they are built. */
    private String inputViewLook;
    private KeyboardInputConnection inputConnection;
    private ClipChangedListener clipChangedListener;
    private String currentPackage;
    private int subTip = -1;
    /** Set by the edit panel's select toggle: cursor keys then extend the selection. */
    private boolean selectionMode;
    /** The word being typed, and the one typed before it, for the learned-words dictionary. */
    private final StringBuilder typedWord = new StringBuilder();
    private String prevWord;
    /** Keys that come from another thread (the repeating delete key) are handled on this one. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ClipboardManager.OnPrimaryClipChangedListener primaryClipListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    final ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    final ClipData clip = cm.getPrimaryClip();
                    if (clip == null || clip.getItemCount() == 0) {
                        return;
                    }
                    final CharSequence text = clip.getItemAt(0).coerceToText(LatinIME.this);
                    if (!TextUtils.isEmpty(text)) {
                        addClip(text.toString());
                        // Copy-to-translate (TranslationSettingsActivity) offers the floating translate bubble.
                        if (PreferenceManager.getDefaultSharedPreferences(LatinIME.this).getBoolean("bool_enable_copy", false)) {
                            FloatWindowManager2.show(LatinIME.this);
                        }
                    }
                }
            };

    /** BackupRestoreManager sends this after it has put restored clips into mClipArray. */
    private final BroadcastReceiver restoreClipboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveClipArrayToFile();
            notifyClipChanged();
        }
    };

    /** FBMessengerLoadingActivity sends this for Messenger's reply request: the sticker panel opens for the pick. */
    private final BroadcastReceiver messengerShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            keyboardSwitcher.showEmojiContainer().showStickerPage();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ToolbarSettings.latinIME = this;
        DictionaryDecayBroadcastReciever.scheduleDecay(this);
        InputMethodSubtypeManager.init(this);
        inputConnection = new KeyboardInputConnection(this);
        keyboardSwitcher = new KeyboardSwitcher(this);
        loadClipArrayFromFile();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                .addPrimaryClipChangedListener(primaryClipListener);
        final IntentFilter filter = new IntentFilter("action_restore_clipboard");
        final IntentFilter messengerFilter = new IntentFilter("emoji.keyboard.emoticonkeyboard.fb.messenger.share.action");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(restoreClipboardReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(messengerShareReceiver, messengerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restoreClipboardReceiver, filter);
            registerReceiver(messengerShareReceiver, messengerFilter);
        }
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                .removePrimaryClipChangedListener(primaryClipListener);
        unregisterReceiver(restoreClipboardReceiver);
        unregisterReceiver(messengerShareReceiver);
        if (ToolbarSettings.latinIME == this) {
            ToolbarSettings.latinIME = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        inputViewLook = currentLook();
        return keyboardSwitcher.createInputView();
    }

    /** The theme package, custom colours on or off, and the key text and key background colours. */
    private String currentLook() {
        return ThemeResources.getThemePackage(this) + ' ' + ColorSettingFragment.isCustomColorEnable(this)
                + ' ' + ColorSettingFragment.getColorSettingValue(this, ColorSettingFragment.PREF_KEY_TEXT_COLOR)
                + ' ' + ColorSettingFragment.getColorSettingValue(this, ColorSettingFragment.PREF_KEY_KEY_BG_COLOR);
    }

    @Override
    public void onStartInput(final EditorInfo attribute, final boolean restarting) {
        super.onStartInput(attribute, restarting);
        currentPackage = attribute == null ? null : attribute.packageName;
        typedWord.setLength(0);
        prevWord = null;
    }

    @Override
    public void onStartInputView(final EditorInfo info, final boolean restarting) {
        super.onStartInputView(info, restarting);
        if (restarting) {
            return;
        }
        endSelectionMode();
        if (inputViewLook != null && !inputViewLook.equals(currentLook())) {
            setInputView(onCreateInputView());
        }
        keyboardSwitcher.loadLettersKeyboard();
        keyboardSwitcher.updateTopStrip(info);
        keyboardSwitcher.applySettings();
        // A tip about a panel is being tried out: open that panel.
        switch (subTip) {
            case SUB_TIP_CLIPBOARD:
                keyboardSwitcher.showTopMenu(2);
                break;
            case SUB_TIP_SYMBOL:
                keyboardSwitcher.showEmojiContainer().showSymbolPage();
                break;
            case SUB_TIP_EMOTICON:
                keyboardSwitcher.showEmojiContainer().showEmoticonPage();
                break;
            default:
                keyboardSwitcher.showLetters();
                break;
        }
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
        // A translation set in the field stays there as it is.
        inputConnection.finishComposingText();
        keyboardSwitcher.dismissTopMenu();
        super.onFinishInputView(finishingInput);
    }

    /** Package name of the app being typed into, or null. */
    public String getCurrentPackage() {
        return currentPackage;
    }

    public KeyboardInputConnection getRichInputConnection() {
        return inputConnection;
    }

    /** TipsActivity passes the id of the tip in front, and -1 when it leaves. */
    public void setSubTip(final int subTip) {
        this.subTip = subTip;
    }

    public void showPermissionRequestView() {
        keyboardSwitcher.showPermissionRequest();
    }

    public void showEmojiPluginPrompt() {
        keyboardSwitcher.showEmojiPluginPrompt();
    }

    public void hideEmojiPluginPrompt() {
        keyboardSwitcher.hideEmojiPluginPrompt();
    }

    public void toDismissTopMenuPopup() {
        keyboardSwitcher.dismissTopMenu();
    }

    public void setClipChangedListener(final ClipChangedListener listener) {
        clipChangedListener = listener;
    }

    private void notifyClipChanged() {
        if (clipChangedListener != null) {
            clipChangedListener.onClipChanged();
        }
    }

    /**
     * Puts the text first. A clip with the same text moves up and keeps its lock; past MAX_CLIPS
     * the oldest unlocked clips go.
     */
    void addClip(final String text) {
        ClipText clip = null;
        for (int i = 0; i < mClipArray.size(); i++) {
            if (text.equals(mClipArray.get(i).mText)) {
                clip = mClipArray.remove(i);
                break;
            }
        }
        mClipArray.add(0, clip != null ? clip : new ClipText(text));
        for (int i = mClipArray.size() - 1; i >= 0 && mClipArray.size() > MAX_CLIPS; i--) {
            if (!mClipArray.get(i).mIsLocked) {
                mClipArray.remove(i);
            }
        }
        saveClipArrayToFile();
        notifyClipChanged();
    }

    public void saveClipArrayToFile() {
        try (final FileOutputStream fos = openFileOutput(CLIP_FILE_NAME, MODE_PRIVATE)) {
            fos.write(new Gson().toJson(mClipArray).getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "Cannot save the clips", e);
        }
    }

    private void loadClipArrayFromFile() {
        try {
            final List<ClipText> clips;
            try (final InputStreamReader reader = new InputStreamReader(openFileInput(CLIP_FILE_NAME), "UTF-8")) {
                clips = new Gson().fromJson(reader,
                        new TypeToken<ArrayList<ClipText>>() {
                        }.getType());
            }
            if (clips != null) {
                mClipArray.clear();
                mClipArray.addAll(clips);
            }
        } catch (IOException | JsonParseException e) {
            // No clips saved yet.
        }
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean isSinglePointer) {
        final KeyCodeDispatcher dispatcher = KeyCodeDispatcher.getInstance();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (KeyToneSettings.isSoundOn(prefs, getResources())) {
            dispatcher.playKeySound(primaryCode);
        }
        if (prefs.getBoolean(KeyToneSettings.PREF_VIBRATE_ON, true)) {
            final int duration = KeyToneSettings.getVibrationDuration(prefs, getResources());
            dispatcher.vibrate(duration < 0 ? dispatcher.getVibrationDuration() : duration);
        }
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    /** The translation bar's field while it shows (what is typed goes there), else the editor's. */
    private InputConnection getTargetConnection() {
        final InputConnection translation = keyboardSwitcher.getTranslationConnection();
        return translation != null ? translation : getCurrentInputConnection();
    }

    @Override
    public void onTextInput(final String text) {
        typedWord.setLength(0);
        final InputConnection ic = getTargetConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    /** A separator ended the word being typed: the dictionary learns it after the one before. */
    private void learnTypedWord() {
        if (typedWord.length() == 0) {
            return;
        }
        final InputMethodSubtype subtype = InputMethodSubtypeManager.getInstance().getCurrentSubtype();
        final String locale = subtype != null ? subtype.getLocale() : Locale.getDefault().toString();
        final String word = typedWord.toString();
        PersonalizationDictionaryCache.getDictionary(this, locale,
                PreferenceManager.getDefaultSharedPreferences(this)).addToDictionary(prevWord, word, true);
        prevWord = word;
        typedWord.setLength(0);
    }

    @Override
    public void onCodeInput(final int primaryCode, final int x, final int y) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCodeInput(primaryCode, x, y);
                }
            });
            return;
        }
        final InputConnection ic = getTargetConnection();
        switch (primaryCode) {
            case CODE_SHIFT:
                keyboardSwitcher.toggleShift();
                break;
            case -3:
            case -29:
                keyboardSwitcher.showLetters();
                break;
            case CODE_EMOJI:
                keyboardSwitcher.showEmojiContainer().showEmojiPage();
                break;
            case -14:
                keyboardSwitcher.showEmojiContainer().showEmoticonPage();
                break;
            case -33:
                keyboardSwitcher.showEmojiContainer().showGifPage();
                break;
            case -34:
                keyboardSwitcher.showEmojiContainer().showStickerPage();
                break;
            case CODE_TOP_MENU:
                keyboardSwitcher.showTopMenu(0);
                break;
            case -28:
                keyboardSwitcher.showEditPanel();
                break;
            case -5:
                deleteBeforeCursor(ic);
                break;
            case -15:
                sendMoveKey(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case -16:
                sendMoveKey(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case -17:
                sendMoveKey(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case -18:
                sendMoveKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case -19:
                sendMoveKey(KeyEvent.KEYCODE_MOVE_HOME);
                break;
            case -20:
                sendMoveKey(KeyEvent.KEYCODE_MOVE_END);
                break;
            case -21:
                selectionMode = true;
                break;
            case -22:
                selectionMode = false;
                break;
            case -23:
                performEditAction(ic, android.R.id.copy);
                break;
            case -24:
                performEditAction(ic, android.R.id.paste);
                break;
            case -25:
                performEditAction(ic, android.R.id.cut);
                break;
            case -26:
                if (ic != null) {
                    ic.performContextMenuAction(android.R.id.selectAll);
                }
                break;
            case -27:
                if (ic != null) {
                    ic.beginBatchEdit();
                    ic.performContextMenuAction(android.R.id.selectAll);
                    ic.commitText("", 1);
                    ic.endBatchEdit();
                }
                endSelectionMode();
                break;
            case 10:
                learnTypedWord();
                performEnter(getCurrentInputConnection());
                break;
            default:
                if (primaryCode == 32) {
                    learnTypedWord();
                } else if (Character.isLetterOrDigit(primaryCode) || primaryCode == '\'') {
                    typedWord.appendCodePoint(primaryCode);
                } else {
                    typedWord.setLength(0);
                }
                if (primaryCode > 0 && ic != null) {
                    ic.commitText(new String(Character.toChars(primaryCode)), 1);
                }
                break;
        }
    }

    /** Deletes the selection, or the character (a whole surrogate pair) before the cursor. */
    private void deleteBeforeCursor(final InputConnection ic) {
        if (typedWord.length() > 0) {
            typedWord.setLength(typedWord.length() - 1);
        }
        if (ic == null) {
            return;
        }
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.commitText("", 1);
            return;
        }
        final CharSequence before = ic.getTextBeforeCursor(2, 0);
        final int length = before != null && before.length() == 2
                && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        ic.deleteSurroundingText(length, 0);
    }

    /**
     * Enter acts on the editor: its action when it has one (the framework's
     * sendDefaultEditorAction decides and performs it), a new line otherwise.
     */
    private void performEnter(final InputConnection ic) {
        if (ic != null && !sendDefaultEditorAction(true)) {
            ic.commitText("\n", 1);
        }
    }

    private void performEditAction(final InputConnection ic, final int id) {
        if (ic != null) {
            ic.performContextMenuAction(id);
        }
        endSelectionMode();
    }

    private void endSelectionMode() {
        selectionMode = false;
        keyboardSwitcher.setSelectionMode(false);
    }

    /**
     * Cursor keys; in selection mode shift is held around them (as a hardware keyboard's shift
     * key is), which extends the selection.
     */
    private void sendMoveKey(final int keyCode) {
        typedWord.setLength(0);
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (selectionMode) {
            sendKey(ic, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
        }
        final int meta = selectionMode ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        sendKey(ic, KeyEvent.ACTION_DOWN, keyCode, meta);
        sendKey(ic, KeyEvent.ACTION_UP, keyCode, meta);
        if (selectionMode) {
            sendKey(ic, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
        }
    }

    /** Flagged as the framework flags a soft keyboard's keys, so that they don't end touch mode. */
    private static void sendKey(final InputConnection ic, final int action, final int keyCode, final int meta) {
        final long now = SystemClock.uptimeMillis();
        ic.sendKeyEvent(new KeyEvent(now, now, action, keyCode, 0, meta, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
}
