/*
 * Shows a translation strip inside the keyboard. The user types into the strip's own edit field
 * and picks source and target languages from a popup list. Each finished word sends the whole
 * field text to the TranslateManager, and its answer is written into the target editor as
 * composing text. Showing the view loads the saved target, resets the source to auto-detect,
 * registers as translate listener and attaches the text watcher when the network is up; hiding it
 * detaches both and shows the error view. Language choices and most-recent-first histories live in
 * default SharedPreferences, the histories as Gson JSON. setInputConnection must run before the
 * input field is enabled or translations can be delivered.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardInputConnection;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.TranslationEditText;
import com.common.google.TranslateManager;
import com.common.logging.Logger2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TranslationView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, TranslateManager.TranslateListener {
    private Context context;
    /**
     * Id of the newest translation this view asked for; replies carrying any other id are dropped
     * in onParseSuccessfully.
     */
    private int requestId;
    private TranslationEditText inputEditText;
    private KeyboardActionListener keyboardActionListener;
    private KeyboardInputConnection keyboardInputConnection;
    private LanguageAdapter languageAdapter;
    private ListView languageList;
    private PopupWindow languagePopup;
    /**
     * Target-language codes from the translator, index-aligned with its source-language names, so
     * a name's position in one list picks the code at the same position in the other.
     */
    private List<String> languageCodes = null;
    private List<LanguageItem> languageItems = new ArrayList();
    /**
     * 0 while the popup picks the source language, 1 while it picks the target; onItemClick and
     * refreshLanguages branch on it.
     */
    private int selectionMode = 0;
    private View originContainer = null;
    private View targetContainer = null;
    private TextView originLanguageView = null;
    private TextView targetLanguageView = null;
    private TextView popupTitle = null;
    /**
     * An empty string goes with the auto-detect label: it is set on each show and whenever a
     * picked name has no code.
     */
    private String originCode;
    private String targetCode = null;
    private TranslateManager translator = null;
    /**
     * Most recent first; reloaded from preferences on each popup refresh and saved back as JSON
     * after every pick.
     */
    private List<LanguageItem> originHistory = new ArrayList();
    private List<LanguageItem> targetHistory = new ArrayList();
    private ImageView conversionIcon = null;
    private ImageView openMainIcon = null;
    private View networkErrorView = null;
    /**
     * Tint for labels and icons, taken from style attributes or, when present, the theme package.
     */
    private int textColor = 0;

    public TranslationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuggestionStripView, defStyle, com.brinefen.keyboard.R.style.SuggestionStripView);
        this.textColor = a.getColor(3, 0);
        a.recycle();
        // The style color is replaced by the theme package's "candidate_normal" color whenever a
        // theme package is installed.
        if (ThemeResources.hasThemePackage(getContext())) {
            this.textColor = ThemeResources.loadColor(getContext(), ThemeResources.getThemePackage(getContext()), "candidate_normal");
        }
    }

    public TranslationView(Context context, AttributeSet attrs) {
        this(context, attrs, com.brinefen.keyboard.R.attr.suggestionStripViewStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.inputEditText = (TranslationEditText) findViewById(com.brinefen.keyboard.R.id.et_input);
        this.originContainer = findViewById(com.brinefen.keyboard.R.id.rl_origin);
        this.targetContainer = findViewById(com.brinefen.keyboard.R.id.rl_target);
        this.originLanguageView = (TextView) findViewById(com.brinefen.keyboard.R.id.tv_select_origin);
        this.originLanguageView.setTextColor(this.textColor);
        // Compound drawables are tinted SRC_ATOP so the icons take the label color while keeping
        // their own shape; empty drawable slots come back null and are skipped.
        Drawable[] originDrawables = this.originLanguageView.getCompoundDrawables();
        for (Drawable drawable : originDrawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(this.textColor, PorterDuff.Mode.SRC_ATOP));
            }
        }
        this.targetLanguageView = (TextView) findViewById(com.brinefen.keyboard.R.id.tv_select_target);
        this.targetLanguageView.setTextColor(this.textColor);
        Drawable[] targetDrawables = this.targetLanguageView.getCompoundDrawables();
        for (Drawable drawable : targetDrawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(this.textColor, PorterDuff.Mode.SRC_ATOP));
            }
        }
        this.originContainer.setOnClickListener(this);
        this.targetContainer.setOnClickListener(this);
        // The popup is built once here; showPopup builds it again after dismissPopup has dropped
        // it.
        setupPopup();
        this.translator = TranslateManager.getInstance(this.context);
        this.conversionIcon = (ImageView) findViewById(com.brinefen.keyboard.R.id.iv_conversion);
        this.conversionIcon.setColorFilter(this.textColor);
        this.openMainIcon = (ImageView) findViewById(com.brinefen.keyboard.R.id.iv_open_main);
        this.openMainIcon.setColorFilter(this.textColor);
        findViewById(com.brinefen.keyboard.R.id.iv_open_main).setOnClickListener(this);
        this.networkErrorView = findViewById(com.brinefen.keyboard.R.id.ll_network_error);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // context is assigned only after the super constructor returns, so a call arriving that
        // early finds it null and leaves.
        if (this.context == null) {
            return;
        }
        // Checks this view's own visibility rather than the passed value, so a change on any
        // ancestor is judged by whether the strip itself is now shown.
        if (getVisibility() == View.VISIBLE) {
            this.originLanguageView.setText(com.brinefen.keyboard.R.string.translation_auto_detect);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            String defaultTarget = sp.getString("translation_language_target", Utils.getTranslationName(this.context));
            this.targetLanguageView.setText(defaultTarget);
            this.originCode = "";
            List<String> languages = this.translator.getSourceLanguages();
            this.languageCodes = this.translator.getTargetLanguages();
            // The saved target is a display name; its index among the source names picks the code
            // from the target list. For example, a name found at index 5 sets targetCode to
            // languageCodes[5]. With no match targetCode keeps its previous value.
            for (int i = 0; i < languages.size(); i++) {
                if (TextUtils.equals(defaultTarget, languages.get(i))) {
                    this.targetCode = this.languageCodes.get(i);
                    break;
                }
            }
            if (this.translator != null) {
                this.translator.addListener(this);
            }
            if (this.context != null) {
                if (PromotionUtils.isNetworkAvailable(this.context)) {
                    // All three must be set, so before setInputConnection has run the field is
                    // left as it was even with a network.
                    if (this.inputEditText != null && this.networkErrorView != null && this.keyboardInputConnection != null) {
                        this.inputEditText.setVisibility(View.VISIBLE);
                        this.networkErrorView.setVisibility(View.GONE);
                        // Removing before adding keeps the watcher registered only once across
                        // repeated shows.
                        this.inputEditText.removeTextChangedListener(this);
                        this.inputEditText.addTextChangedListener(this);
                        return;
                    }
                    return;
                }
                showErrorView();
                return;
            }
            return;
        }
        // On hide the error view also clears the field, and the stored source choice is reset to
        // auto-detect so the next popup marks that entry.
        showErrorView();
        if (this.translator != null) {
            this.translator.removeListener(this);
        }
        dismissPopup();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        sp.edit().putString("transview_origin_language", this.context.getResources().getString(com.brinefen.keyboard.R.string.translation_auto_detect)).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.brinefen.keyboard.R.id.iv_open_main:
                // Hands the current language labels and field text to the setup activity so the
                // translation can continue there.
                Intent intent = new Intent(this.context, KKEmojiSetupActivity.class);
                intent.putExtra("from_translation_view", true);
                intent.putExtra("translate_from", this.originLanguageView.getText().toString());
                intent.putExtra("translate_to", this.targetLanguageView.getText().toString());
                intent.putExtra("translate_originText", this.inputEditText.getText().toString());
                intent.setFlags(268435456);
                this.context.startActivity(intent);
                return;
            case com.brinefen.keyboard.R.id.rl_origin:
                // Mode 0 opens the source picker, mode 1 the target picker.
                showPopup(0);
                return;
            case com.brinefen.keyboard.R.id.rl_target:
                showPopup(1);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String selectLanguageCode;
        LanguageItem item = (LanguageItem) this.languageAdapter.getItem(position);
        // The list also holds history entries, so the code is looked up by language name.
        int languageIndex = this.translator.getSourceLanguages().indexOf(item.name);
        // On the source side an index of -1, as for the auto-detect entry, leaves originCode
        // empty; the target side keeps its old code on -1.
        if (this.selectionMode == 0) {
            this.originLanguageView.setText(item.name);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("transview_origin_language", item.name).apply();
            if (languageIndex >= 0) {
                selectLanguageCode = this.languageCodes.get(languageIndex);
                this.originCode = selectLanguageCode;
            } else {
                this.originCode = "";
            }
            // contains and remove match by name only, so an earlier history entry for this
            // language is dropped and the pick moves to the front. Example: history [French,
            // German] and a pick of German gives [German, French].
            if (this.originHistory.contains(item)) {
                this.originHistory.remove(item);
            }
            // Cleared so the stored JSON never carries the checkmark; refreshLanguages marks the
            // current pick again on its own.
            item.selected = false;
            this.originHistory.add(0, item);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("transview_origin_histories", new Gson().toJson(this.originHistory)).apply();
        } else {
            this.targetLanguageView.setText(item.name);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("translation_language_target", item.name).apply();
            if (languageIndex >= 0) {
                selectLanguageCode = this.languageCodes.get(languageIndex);
                this.targetCode = selectLanguageCode;
            }
            if (this.targetHistory.contains(item)) {
                this.targetHistory.remove(item);
            }
            item.selected = false;
            this.targetHistory.add(0, item);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("transview_target_histories", new Gson().toJson(this.targetHistory)).apply();
        }
        // Closing also drops the popup reference, so the next opening rebuilds it with fresh
        // items.
        dismissPopup();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger2.debug("mOriginCode-->" + this.originCode + "-->mTargetCode-->" + this.targetCode);
        // Without a network the field is hidden and cleared instead of translated.
        if (PromotionUtils.isNetworkAvailable(this.context)) {
            if (!TextUtils.isEmpty(this.inputEditText.getText().toString())) {
                int len = s.length();
                // At least two characters are needed to compare the last pair. Example: "hi " ends
                // in a space after "i" and translates; "hi  " has a space before its last one and
                // does not; a lone " " never does.
                if (len > 1) {
                    int lastIndex = s.length() - 1;
                    int previousIndex = s.length() - 2;
                    CharSequence lastChar = s.subSequence(lastIndex, len);
                    CharSequence previousChar = s.subSequence(previousIndex, lastIndex);
                    // Translate once a word has been finished with a single space.
                    if (lastChar.toString().equals(" ") && !previousChar.toString().equals(" ")) {
                        Logger2.debug("doTranslate()");
                        // The next id wraps from Integer.MAX_VALUE to 0 instead of overflowing;
                        // for example 41 becomes 42. Storing it back on the translator lets the
                        // following request count on from this value.
                        this.requestId = this.translator.requestId == Integer.MAX_VALUE ? 0 : this.translator.requestId + 1;
                        this.translator.requestId = this.requestId;
                        // The whole field text is sent each time, not just the finished word, with
                        // an empty originCode for auto-detect.
                        this.translator.translate(this.originCode, this.targetCode, this.inputEditText.getText().toString());
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        showErrorView();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onRequestFailed(String errInfo) {
        Logger2.debug("onRequestFailed()");
        TextUtils.isEmpty(this.inputEditText.getText().toString());
    }

    @Override
    public void onParseSuccessfully(String translation, String requestId) {
        Logger2.debug("onParseSuccessfully()-->" + translation);
        // The answer to the latest request puts the translation in the field in place of the
        // previous one, while there is text to translate.
        if (!TextUtils.isEmpty(this.inputEditText.getText().toString()) && String.valueOf(this.requestId).equals(requestId)) {
            // Ids are compared as text; after requests 42 and 43 have gone out, a late answer
            // tagged 42 is ignored and only 43 is written.
            this.keyboardInputConnection.setComposingText(translation, 1);
        }
    }

    @Override
    public void onParseFailed(String errInfo) {
        Logger2.debug("onParseFailed()");
        TextUtils.isEmpty(this.inputEditText.getText().toString());
    }

    /**
     * Required before the field can be enabled or translations written; the view never obtains a
     * connection itself.
     */
    public void setInputConnection(KeyboardInputConnection keyboardInputConnection) {
        this.keyboardInputConnection = keyboardInputConnection;
    }

    private void setupPopup() {
        View popupView = LayoutInflater.from(this.context).inflate(com.brinefen.keyboard.R.layout.popup_keyboard_translation_language, null);
        this.popupTitle = (TextView) popupView.findViewById(com.brinefen.keyboard.R.id.tv_title);
        this.languageList = (ListView) popupView.findViewById(com.brinefen.keyboard.R.id.list_view);
        this.languageList.setOnItemClickListener(this);
        this.languageAdapter = new LanguageAdapter();
        this.languageList.setAdapter(this.languageAdapter);
        // Width and height come from dimension resources, so the popup has a fixed size whatever
        // the list length.
        this.languagePopup = new PopupWindow(popupView, this.context.getResources().getDimensionPixelSize(com.brinefen.keyboard.R.dimen.popup_keyboard_languages_width), this.context.getResources().getDimensionPixelSize(com.brinefen.keyboard.R.dimen.popup_keyboard_languages_height));
        // A transparent background drawable together with outside touch lets a tap outside the
        // popup close it.
        this.languagePopup.setBackgroundDrawable(new ColorDrawable(0));
        this.languagePopup.setOutsideTouchable(true);
    }

    private void showPopup(int mode) {
        this.selectionMode = mode;
        // dismissPopup nulls the window, so each opening after a dismiss builds a new popup, list
        // view and adapter.
        if (this.languagePopup == null) {
            setupPopup();
        }
        refreshLanguages();
        if (mode == 0) {
            this.popupTitle.setText(this.context.getResources().getString(com.brinefen.keyboard.R.string.translation_popup_source_title));
        } else {
            this.popupTitle.setText(this.context.getResources().getString(com.brinefen.keyboard.R.string.translation_popup_target_title));
        }
        // Anchored to the keyboard's root view, shifted upward from its placement point.
        this.languagePopup.showAtLocation(getRootView(), 17, 0, -200);
    }

    /**
     * Returns whether a showing popup was closed; a popup that is not showing is kept as it is.
     */
    private boolean dismissPopup() {
        PopupWindow popup = this.languagePopup;
        if (popup != null && popup.isShowing()) {
            this.languagePopup.dismiss();
            this.languagePopup = null;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the list in this order: saved history for the current side, then the auto-detect
     * entry (source side only), then every source-language name. Example: source history [German]
     * gives German, auto-detect, then all names, so German appears twice.
     */
    private void refreshLanguages() {
        this.languageItems.clear();
        this.originHistory.clear();
        this.targetHistory.clear();
        List<String> languages = this.translator.getSourceLanguages();
        for (String lang : languages) {
            LanguageItem item = new LanguageItem();
            item.name = lang;
            item.selected = false;
            this.languageItems.add(item);
        }
        LanguageItem autoLanguage = new LanguageItem();
        autoLanguage.name = this.context.getResources().getString(com.brinefen.keyboard.R.string.translation_auto_detect);
        if (this.selectionMode == 0) {
            // Equality is by name, so auto-detect is added only when the translator's list holds
            // no equal name.
            if (!this.languageItems.contains(autoLanguage)) {
                this.languageItems.add(0, autoLanguage);
            }
            String historyJson = PreferenceManager.getDefaultSharedPreferences(this.context).getString("transview_origin_histories", "");
            if (!TextUtils.isEmpty(historyJson)) {
                Type listType = new TypeToken<List<LanguageItem>>() {
                }.getType();
                // The history field is replaced by the parsed list, so a later pick edits and
                // saves exactly what was read from preferences.
                this.originHistory = (List) new Gson().fromJson(historyJson, listType);
                this.languageItems.addAll(0, this.originHistory);
            }
            // Falls back to the auto-detect label, matching the value written when the view is
            // hidden.
            String originLan = PreferenceManager.getDefaultSharedPreferences(this.context).getString("transview_origin_language", this.context.getResources().getString(com.brinefen.keyboard.R.string.translation_auto_detect));
            LanguageItem originItem = new LanguageItem();
            originItem.name = originLan;
            originItem.selected = true;
            // indexOf returns the first name match, which is the history copy when one exists, so
            // only that row shows the checkmark.
            if (this.languageItems.contains(originItem)) {
                this.languageItems.set(this.languageItems.indexOf(originItem), originItem);
            }
        } else {
            if (this.languageItems.contains(autoLanguage)) {
                this.languageItems.remove(0);
            }
            String historyJson = PreferenceManager.getDefaultSharedPreferences(this.context).getString("transview_target_histories", "");
            if (!TextUtils.isEmpty(historyJson)) {
                Type listType = new TypeToken<List<LanguageItem>>() {
                }.getType();
                this.targetHistory = (List) new Gson().fromJson(historyJson, listType);
                this.languageItems.addAll(0, this.targetHistory);
            }
            // Falls back to the name from Utils.getTranslationName, the same default
            // onVisibilityChanged uses.
            String targetLan = PreferenceManager.getDefaultSharedPreferences(this.context).getString("translation_language_target", Utils.getTranslationName(this.context));
            LanguageItem targetItem = new LanguageItem();
            targetItem.name = targetLan;
            targetItem.selected = true;
            if (this.languageItems.contains(targetItem)) {
                this.languageItems.set(this.languageItems.indexOf(targetItem), targetItem);
            }
        }
        // Needed because languageItems is edited in place and the adapter reads it directly.
        this.languageAdapter.notifyDataSetChanged();
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardActionListener = listener;
    }

    private void showErrorView() {
        // Same guard as the show path; the watcher is removed before setText("") so clearing the
        // field does not fire onTextChanged.
        if (this.inputEditText != null && this.networkErrorView != null && this.keyboardInputConnection != null) {
            this.inputEditText.setVisibility(View.GONE);
            this.networkErrorView.setVisibility(View.VISIBLE);
            this.inputEditText.removeTextChangedListener(this);
            this.inputEditText.setText("");
        }
    }

    /**
     * For a bitmap background, keeps a strip from the top as tall as translation_view_height and
     * turns it 180 degrees. If the bitmap is shorter than that, createBitmap throws and the
     * original drawable is used unchanged; other drawable types are set as given.
     */
    public void setBgDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            try {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), this.context.getResources().getDimensionPixelSize(com.brinefen.keyboard.R.dimen.translation_view_height));
                Matrix matrix = new Matrix();
                matrix.postRotate(180.0f);
                Bitmap rotatedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
                drawable = new BitmapDrawable(rotatedBitmap);
            } catch (Exception e) {
            }
        }
        setBackgroundDrawable(drawable);
    }

    /**
     * Reads languageItems of the enclosing view directly, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    final class LanguageAdapter extends BaseAdapter {
        private LanguageAdapter() {
        }

        @Override
        public final int getCount() {
            // An empty list gives a count of zero, so the popup opens with no rows.
            if (TranslationView.this.languageItems == null || TranslationView.this.languageItems.isEmpty()) {
                return 0;
            }
            return TranslationView.this.languageItems.size();
        }

        @Override
        public final Object getItem(int pos) {
            return TranslationView.this.languageItems.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            // Every row reports id 0; onItemClick looks items up by position, not by id.
            return 0L;
        }

        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Rows are recycled: a fresh row caches its child views in a holder tag, and a reused
            // row reads them back instead of searching again.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                view = LayoutInflater.from(TranslationView.this.context).inflate(com.brinefen.keyboard.R.layout.item_popub_translation_language, parent, false);
                holder.textView = (TextView) view.findViewById(com.brinefen.keyboard.R.id.tv_language);
                holder.iconView = (ImageView) view.findViewById(com.brinefen.keyboard.R.id.iv_selected);
                view.setTag(holder);
                viewHolder = holder;
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                viewHolder = holder;
                view = convertView;
            }
            LanguageItem item = (LanguageItem) TranslationView.this.languageItems.get(pos);
            String languageName = item.name;
            viewHolder.textView.setText(languageName);
            // The checkmark follows the item's selected flag, which refreshLanguages sets on at
            // most one entry.
            if (item.selected) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    final class ViewHolder {
        ImageView iconView;
        TextView textView;

        private ViewHolder() {
        }
    }

    /**
     * Equality compares names only, which lets contains, indexOf and remove treat history and list
     * copies of one language as the same item; selected is ignored.
     */
    final class LanguageItem {
        String name;
        boolean selected;

        private LanguageItem() {
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof LanguageItem) {
                String s = ((LanguageItem) o).name;
                return s.equals(this.name);
            }
            return false;
        }
    }
}
