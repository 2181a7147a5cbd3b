/*
 * Shows the current translation language in a text row and lets the user pick another from a
 * pop-up list. Tapping the row opens a drop-down popup below the description view, built around a
 * list view that is inflated once in onCreate and filled from
 * TranslateManager.getSourceLanguages(). Picking an entry updates the row text, saves the name
 * under "translation_language_target" in the default shared preferences and closes the popup. The
 * Done button, like any other dismiss, closes the popup before the dialog.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.DropDownPopupWindow;
import com.brinefen.keyboard.R;
import com.common.google.TranslateManager;

/**
 * Dialog for choosing the target translation language, by the names TranslateManager reads from
 * R.array.translate_language, through a drop-down list.
 */
public final class TranslationLanguageDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept for inflating views, reading resources and opening the default shared preferences.
     */
    private Context context;
    private ListView languageList;
    private TextView oftenText;
    /**
     * Null until the first tap on the row; each tap replaces it with a new popup, so dismissPopup
     * only reaches the latest one.
     */
    private PopupWindow popupWindow;
    private LanguageAdapter adapter;

    public TranslationLanguageDialog(Context context) {
        super(context, R.style.rate_us_dialog);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_translation_setting);

        setCanceledOnTouchOutside(false);

        oftenText = (TextView) findViewById(R.id.tv_often);
        oftenText.setOnClickListener(this);
        String translationName = Utils.getTranslationName(context);
        oftenText.setText(translationName);

        findViewById(R.id.tv_done).setOnClickListener(this);

        // Inflated with no parent and reused as the content of every popup built in onClick.
        languageList = (ListView) LayoutInflater.from(context).inflate(R.layout.popub_language_list, null);
        languageList.setOnItemClickListener(this);

        // The names are copied into an array once, so the list shows the languages as they were
        // when the dialog was created.
        String[] languages = TranslateManager.getInstance(context).getSourceLanguages().toArray(new String[0]);

        adapter = new LanguageAdapter();
        adapter.languages = languages;

        languageList.setAdapter(adapter);
    }

    @Override
    public final void dismiss() {
        // The popup is its own window anchored to a view in this dialog, so it is closed first and
        // does not outlive the dialog.
        dismissPopup();
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                dismiss();
                break;
            case R.id.tv_often:
                // The popup opens below the description view rather than the tapped row. Because
                // it is focusable and outside-touchable, a tap outside it closes it.
                popupWindow = new DropDownPopupWindow(languageList,
                                context.getResources().getDimensionPixelSize(R.dimen.popup_languages_width));
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(findViewById(R.id.tv_desc));
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The displayed name is also the saved value; tapping position 2 stores languages[2] as it
        // is.
        String language = (String) adapter.getItem(position);
        oftenText.setText(language);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("translation_language_target", language).apply();
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    final class LanguageAdapter extends BaseAdapter {

        String[] languages;

        @Override
        public final int getCount() {
            // A null array gives an empty list instead of failing.
            return languages == null ? 0 : languages.length;
        }

        @Override
        public final Object getItem(int position) {
            return languages == null ? null : languages[position];
        }

        @Override
        public final long getItemId(int position) {
            // Every id is 0, which is why onItemClick works from position, not id.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the label lookup runs only
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_translation_language, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.tv_language);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = (String) getItem(position);
            holder.label.setText(item);

            return convertView;
        }
    }

    final class ViewHolder {
        TextView label;
    }
}
