/*
 * Lets the user choose which emojis fill the keyboard's top row. A picker grid lists every emoji
 * from the current emoji style's category arrays, and a second grid shows the top-row slots.
 * Tapping a top-row cell sets the shared selectedIndex. Tapping an emoji's button in the picker
 * writes that emoji into the selected slot, redraws the top row and saves the whole row as JSON in
 * the default shared preferences. loadEmojiLists must fill the lists before onCreate builds the
 * adapters, because each adapter keeps a reference to one of those lists.
 */
package com.brinefen.keyboard.app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.applovin.mediation.adapters.facebook.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.Util.ResourceArrayUtil;
import com.brinefen.keyboard.app.BaseActivity;
import com.brinefen.keyboard.app.setup.KeyboardSetupDialogActivity;
import com.brinefen.keyboard.views.dialog.CustomDialog;
import com.brinefen.keyboard.views.emojicion.EmojiconView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopEmojiSettingActiviy extends BaseActivity {

    GridView emojiGrid;
    EmojiPickerAdapter emojiAdapter;

    GridView topRowGrid;
    TopRowAdapter topRowAdapter;

    Button previewButton;
    Button resetButton;
    Button closeButton;
    View guideView;

    private CustomDialog dialog;

    /**
     * Default top-row set read from a string array resource; reset copies it into topRowEmojis.
     */
    ArrayList<String> defaultEmojis = new ArrayList<>();
    /**
     * Current top row and the same list object TopRowAdapter shows, so it is only changed in place
     * (clear, addAll, set) and never reassigned.
     */
    ArrayList<String> topRowEmojis = new ArrayList<>();
    /**
     * Every pickable emoji, in category order; this is the list backing EmojiPickerAdapter.
     */
    ArrayList<String> allEmojis = new ArrayList<>();

    // Built-in emoji arrays used when no category names can be resolved
    private static final int[] emojiArrayIds = {
      2130903060, 2130903064, 2130903063, 2130903065, 2130903067
    };

    /**
     * Slot in the top row that the next picked emoji replaces; it starts at the first slot and
     * changes only when a top-row cell is tapped.
     */
    private int selectedIndex = 0;

    /**
     * Chooses a resource package and category-name array from kbd_emoji_style, then appends each
     * category's strings to allEmojis. Style "3" uses this app with "twitter_emoji_category_name",
     * "5" uses this app with "emojione_emoji_category_name", and "2" uses this app with
     * "emoji_category_name". Any other style keeps the package saved in kbd_emoji_pkg with
     * "emoji_category_name".
     */
    private void loadEmojiLists() {
        String emojiStyle = PreferenceManager.getDefaultSharedPreferences(this).getString("kbd_emoji_style", "2");
        String emojiPkg = PreferenceManager.getDefaultSharedPreferences(this).getString("kbd_emoji_pkg", this.getPackageName());
        String emojiArrayName = "emoji_category_name";

        switch (emojiStyle) {
            case "3":
                emojiPkg = this.getPackageName();
                emojiArrayName = "twitter_emoji_category_name";
                break;
            case "2":
                emojiPkg = this.getPackageName();
                break;
            case "5":
                emojiPkg = this.getPackageName();
                emojiArrayName = "emojione_emoji_category_name";
                break;
        }
        String[] mEmojiCategoryNames = ResourceArrayUtil.getStringArray(this, emojiPkg, emojiArrayName);
        // Cleared first so a repeated call does not duplicate entries.
        allEmojis.clear();

        if (mEmojiCategoryNames != null) {
            for (String name: mEmojiCategoryNames) {
                if (name != null) {
                    // Categories whose name ends in "emoji_emoticons" are left out of the picker,
                    // as are categories whose array is missing or empty.
                    if (!name.endsWith("emoji_emoticons")) {
                        String[] enray = ResourceArrayUtil.getStringArray(this, emojiPkg, name);
                        if (enray == null || enray.length == 0) {
                            continue;
                        }
                        List<String> array = Arrays.asList(enray);
                        allEmojis.addAll(array);
                    }
                }
            }
        } else {
            // When the category-name array cannot be read, the fixed arrays in emojiArrayIds are
            // used instead, in their listed order.
            for (int id: emojiArrayIds) {
                List<String> array = Arrays.asList(this.getResources().getStringArray(id));
                allEmojis.addAll(array);
            }
        }


        defaultEmojis.clear();
        List<String> array = Arrays.asList(this.getResources().getStringArray(2130903062));
        defaultEmojis.addAll(array);

        topRowEmojis.clear();
        // Holds a JSON array of strings written by saveTopRowEmojis; an absent or empty value
        // selects the default set.
        String topRowSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("prefs_top_row_emojis", "");
        if (TextUtils.isEmpty(topRowSetting)) {
            topRowEmojis.addAll(defaultEmojis);
        } else {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
            // String rather than a raw list.
            List<String> topRowEmojiList = new Gson().fromJson(topRowSetting, new TypeToken<List<String>>(){}.getType());
            topRowEmojis.addAll(topRowEmojiList);
        }
    }

    /**
     * Stores the whole current row under the same key loadEmojiLists reads; apply() writes in the
     * background without blocking the UI thread.
     */
    private void saveTopRowEmojis() {
        String jsonStr = new Gson().toJson(topRowEmojis);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("prefs_top_row_emojis", jsonStr)
                .apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131623979);
        Toolbar toolBar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(2131231501);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopEmojiSettingActiviy.this.finish();
            }
        });

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131953091);
        }
        // Must run before the adapters below are created, since they wrap the lists it fills.
        loadEmojiLists();

        emojiGrid = (GridView)findViewById(R.id.emojiGrid);
        emojiAdapter = new EmojiPickerAdapter(this, 0, allEmojis);
        emojiGrid.setAdapter(emojiAdapter);

        topRowGrid = (GridView)findViewById(R.id.topRowGrid);
        topRowAdapter = new TopRowAdapter(this, 0, topRowEmojis);
        topRowGrid.setAdapter(topRowAdapter);

        previewButton = (Button)this.findViewById(R.id.buttonPreview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboardPreview();
            }
        });

        resetButton = (Button)this.findViewById(R.id.buttonReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills the existing list instead of replacing it, because topRowAdapter holds
                // this list object. It then redraws and saves. selectedIndex keeps its value.
                topRowEmojis.clear();
                topRowEmojis.addAll(defaultEmojis);

                topRowAdapter.notifyDataSetChanged();
                saveTopRowEmojis();
            }
        });

        closeButton = (Button)this.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopEmojiSettingActiviy.this.finish();
            }
        });

        guideView = this.findViewById(R.id.guideView);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the flag keeps the guide hidden on later launches through the check
                // below.
                guideView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
                        .edit()
                        .putBoolean("pref_top_row_setting_guide", true)
                        .apply();
            }
        });

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_top_row_setting_guide", false)) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If this keyboard is not the current input method, opens the setup dialog activity with
     * "startPreviewComponent" set to "Preview" and stops there. Otherwise it shows a dialog whose
     * content is a text field and, after a delay, focuses that field and asks for the soft
     * keyboard.
     */
    public void showKeyboardPreview() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (!SetupActivity.isThisImeCurrent(this, inputMethodManager)) {
            Intent mainIntent = new Intent(this, KeyboardSetupDialogActivity.class);
            mainIntent.putExtra("startPreviewComponent", "Preview");
            safedkStartActivity(this, mainIntent);
            return;
        }

        CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog.CustomDialogBuilder(this);
        customDialogBuilder.setTitle(2131952222);
        customDialogBuilder.setContentLayout(2131624290);
        customDialogBuilder.setPositiveButtonText(2131951983);
        customDialogBuilder.setNegativeButtonTextColor(2131099728);
        customDialogBuilder.setButtonListener(new CustomDialog.OnDialogButtonListener() {
            @Override
            public void onNegative(final CustomDialog customDialog) {
            }

            @Override
            public void onPositive(CustomDialog customDialog) {
                // The positive button hides the soft keyboard from the dialog's window. The
                // negative button does nothing here.
                TopEmojiSettingActiviy.this.getWindow().setSoftInputMode(3);
                inputMethodManager.hideSoftInputFromWindow(customDialog.getContentView().getWindowToken(), 0);
            }
        });
        this.dialog = customDialogBuilder.build();
        this.dialog.getWindow().getAttributes().gravity = 49;
        dialog.show();
        // The dialog's content layout must have an EditText as its root view, or this cast throws
        // ClassCastException.
        final EditText editText = (EditText) this.dialog.getContentView();
        // Posted 100 ms later rather than run at once, so focus and showSoftInput are requested
        // after show() has been processed.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 100L);
    }

    // Logs the launch through SafeDK before starting the activity
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged and then ignored, so callers need not check it.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Draws each top-row slot, gives the slot at selectedIndex its own background, and makes a
     * tapped cell the selected slot.
     */
    private class TopRowAdapter extends ArrayAdapter<String> {
        private List<String> items;

        public TopRowAdapter(Context context, int textViewResourceId,
                        List<String> objects) {
            super(context, 0, objects);
            this.items = objects;
        }

        public int getCount() {
            // Reads the shared list directly, so changes made in place show up after
            // notifyDataSetChanged.
            return items.size();
        }

        public View getView(final int position, View view, final ViewGroup parent) {
            // Inflates only when no recycled view is given. A reused view gets its text,
            // background and listener set again below.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v;
            if (view == null) {
                v = inflater.inflate(2131624310, null, false);
            } else {
                v = view;
            }

            EmojiconView itemText =  (EmojiconView)v.findViewById(R.id.itemUnicodeHex);
            // The style is read on every bind, so cells follow the current emoji style.
            final String pref = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this).getString("kbd_emoji_style", "2");
            String label;
            String hexStr;
            String text = this.items.get(position);
            try {
                // The result is discarded: this call only checks the format. A string that is not
                // a code throws NumberFormatException, and the raw text is then shown with an
                // empty id.
                CodesArrayParser.parseCode(text);
                label = CodesArrayParser.parseLabel(text, pref);
                hexStr = CodesArrayParser.getLabelSpec(text);
            } catch (NumberFormatException e) {
                label = text;
                hexStr = "";
            }

            itemText.setmEmojiStyle(pref);
            itemText.setmEmojiId(hexStr);
            itemText.setText(label);

            // Set on every bind because a recycled view may still carry the highlight from another
            // position.
            if (position == selectedIndex) {
                itemText.setBackgroundResource(2131231139);
            } else {
                itemText.setBackgroundResource(2131231135);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    // Redraws the whole row so the previously selected cell loses its highlight.
                    topRowAdapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    /**
     * Uses the same label parsing as TopRowAdapter, but each cell's button writes its emoji into
     * the selected top-row slot.
     */
    private class EmojiPickerAdapter extends ArrayAdapter<String> {
        private List<String> items;

        public EmojiPickerAdapter(Context context, int textViewResourceId,
                             List<String> objects) {
            super(context, 0, objects);
            this.items = objects;
        }

        public int getCount() {
            return items.size();
        }

        public View getView(final int position, View view, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            if (view == null) {
                v = inflater.inflate(2131624309, null, false);
            } else {
                v = view;
            }

            EmojiconView itemText =  (EmojiconView)v.findViewById(R.id.itemUnicodeHex);
            final String pref = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this).getString("kbd_emoji_style", "2");
            String label;
            String hexStr;
            String text = this.items.get(position);
            try {
                CodesArrayParser.parseCode(text);
                label = CodesArrayParser.parseLabel(text, pref);
                hexStr = CodesArrayParser.getLabelSpec(text);
            } catch (NumberFormatException e) {
                label = text;
                hexStr = "";
            }

            itemText.setmEmojiStyle(pref);
            itemText.setmEmojiId(hexStr);
            itemText.setText(label);

            View button = v.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String selectedUnicode = allEmojis.get(position);
                    // Replaces one slot in place, so the row keeps its length. For example, with
                    // selectedIndex 2, picking the emoji at position 10 copies allEmojis[10] into
                    // slot 2, then the row is redrawn and saved.
                    topRowEmojis.set(selectedIndex, selectedUnicode);
                    topRowAdapter.notifyDataSetChanged();
                    saveTopRowEmojis();
                }
            });
            button.setBackgroundResource(2131232627);
            return v;
        }
    }
}
