/*
 * Lets the user choose which emojis fill the keyboard's top row. onCreate builds the full emoji
 * list from the selected emoji package or the built-in category arrays. It loads the current row
 * from a JSON preference, falling back to the built-in default row, and shows both lists in two
 * grids. Tapping a top-row cell stores its position in selectedIndex, and tapping an emoji in the
 * full grid then replaces that slot and saves the whole row again as JSON under
 * "prefs_top_row_emojis". Other buttons restore the default row, open a preview dialog with a text
 * field for trying the keyboard, or close the screen, and a guide overlay stays hidden once it has
 * been tapped.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.android.inputmethod.keyboard.internal.EmojiCodes;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconView;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.utils.PackageResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopEmojiSettingActiviy extends AppCompatActivity {

    TopEmojiAdapter topEmojiAdapter;
    AllEmojiAdapter allEmojiAdapter;
    GridView allEmojiGrid;
    GridView topEmojiGrid;
    Button previewButton;
    Button defaultButton;
    Button quitButton;
    View guideView;

    MaterialDialog previewDialog;

    /**
     * Row restored by the default button, read from R.array.emoji_line in onCreate.
     */
    ArrayList<String> defaultTopEmojis = new ArrayList<>();
    /**
     * This same list object is passed to TopEmojiAdapter, so edits here reach the grid once
     * notifyDataSetChanged is called; it is also what gets serialized to the preference.
     */
    ArrayList<String> topEmojis = new ArrayList<>();
    /**
     * Backs AllEmojiAdapter; the click handler indexes into it with the grid position.
     */
    ArrayList<String> allEmojis = new ArrayList<>();

    /**
     * Built-in categories, used only when the emoji package returns no "emoji_category_name"
     * array.
     */
    private static final int[] emojiCategoryArrays = new int[] {
            R.array.emoji_faces,
            R.array.emoji_objects,
            R.array.emoji_nature,
            R.array.emoji_places,
            R.array.emoji_symbols,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_emoji_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.top_row_emoji_setting_title);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String emojiStyle = pref.getString("kbd_emoji_style", "2");
        String emojiPackage = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("kbd_emoji_pkg", this.getPackageName());
        // Older external emoji packages fall back to the built-in one
        boolean defaultEmojiPkg = false;
        // Style "2" always uses this app's own package, styles "3" and "5" keep the configured
        // package only when their stored version is above 27 or 16, and any other style keeps it
        // unchanged. For example, style "3" with version 27 switches to the built-in package,
        // while version 28 keeps the configured one.
        switch (emojiStyle) {
            case "3": // twitter
                if (pref.getInt("kbd_emoji_twitter_style_version", 0) > 27) {
                    defaultEmojiPkg = false;
                } else {
                    defaultEmojiPkg = true;
                }
                break;
            case "5": // one
                if (pref.getInt("kbd_emoji_one_style_version", 0) > 16) {
                    defaultEmojiPkg = false;
                } else {
                    defaultEmojiPkg = true;
                }
                break;
            case "2":
                defaultEmojiPkg = true;
                break;
        }
        if (defaultEmojiPkg) {
            emojiPackage = this.getPackageName();
        }

        // Each category name is itself the name of a string array in the same package, and the
        // arrays are appended in category order. Null names and "emoji_emoticons" are skipped.
        String[] categoryItems = PackageResourceUtils.getStringArray(this, emojiPackage, "emoji_category_name");
        allEmojis.clear();
        if (categoryItems != null) {
            for (String item : categoryItems) {
                if (item == null || item.equals("emoji_emoticons")) {
                    continue;
                }
                String[] emojis = PackageResourceUtils.getStringArray(this, emojiPackage, item);
                List<String> categories = Arrays.asList(emojis);
                allEmojis.addAll(categories);
            }
        } else {
            for (int cat = 0; cat < emojiCategoryArrays.length; cat++) {
                List<String> categories = Arrays.asList(getResources().getStringArray(emojiCategoryArrays[cat]));
                allEmojis.addAll(categories);
            }
        }

        defaultTopEmojis.clear();
        List<String> emojis = Arrays.asList(getResources().getStringArray(R.array.emoji_line));
        defaultTopEmojis.addAll(emojis);

        topEmojis.clear();
        // The saved row is a JSON array of strings, and its length sets how many top-row cells
        // appear. An absent or empty value gives the default row.
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("prefs_top_row_emojis", "");
        if (TextUtils.isEmpty(json)) {
            topEmojis.addAll(defaultTopEmojis);
        } else {
            List<String> allTopEmojis = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            topEmojis.addAll(allTopEmojis);
        }

        allEmojiGrid = (GridView) findViewById(R.id.all_emoji_gridview);
        allEmojiAdapter = new AllEmojiAdapter(this, allEmojis);
        allEmojiGrid.setAdapter(allEmojiAdapter);

        topEmojiGrid = (GridView) findViewById(R.id.top_emoji_gridview);
        topEmojiAdapter = new TopEmojiAdapter(this, topEmojis);
        topEmojiGrid.setAdapter(topEmojiAdapter);

        // Captured so the anonymous listeners below can reach the activity.
        final Activity activiy = this;
        previewButton = (Button) findViewById(R.id.preview_btn);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InputMethodManager manager = (InputMethodManager) activiy.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // If this keyboard is not enabled, the setup dialog activity is opened, with a
                // "Preview" marker extra, instead of the preview.
                if (!SetupActivity.isImeEnabled(activiy, manager)) {
                    Intent intent = new Intent(activiy, KeyboardSetupDialogActivity.class);
                    intent.putExtra("startPreviewComponent", "Preview");
                    activiy.startActivity(intent);
                } else {
                    previewDialog = new MaterialDialog.MaterialDialogBuilder(activiy)
                            .title(R.string.keyboard_theme_preview)
                            .customView(R.layout.text_in_preview_dialog)
                            .positiveText(R.string.dialog_ok)
                            .titleColor(R.color.black_87_alpha)
                            .callback(new MaterialDialog.MaterialDialogCallback() {
                                @Override
                                public void onPositive(final MaterialDialog dlg) {
                                    // Pressing OK forces the keyboard hidden for this window and
                                    // hides it from the dialog's input field.
                                    activiy.getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    manager.hideSoftInputFromWindow(dlg.customView.getWindowToken(), 0);
                                }

                                @Override
                                public void onNegative(MaterialDialog dlg) {
                                }
                            })
                            .build();

                    // Anchors the dialog to the top centre of the screen.
                    previewDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    previewDialog.show();
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // The dialog's custom view is used directly as the text field, so the root of
                    // text_in_preview_dialog must be an EditText.
                    final EditText inputEdit = (EditText) previewDialog.customView;
                    // After a 100 ms delay the window is switched to always-visible input and the
                    // keyboard is requested for the field.
                    inputEdit.postDelayed(new Runnable() {
                        public void run() {
                            activiy.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            manager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100L);
                }
            }
        });

        defaultButton = (Button) findViewById(R.id.default_btn);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores and saves the default row; selectedIndex is left as it was.
                topEmojis.clear();
                topEmojis.addAll(defaultTopEmojis);
                topEmojiAdapter.notifyDataSetChanged();

                Gson gson = new Gson();
                String newValue = gson.toJson(topEmojis);
                PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
                        .edit().putString("prefs_top_row_emojis", newValue).apply();
            }
        });

        quitButton = (Button) findViewById(R.id.quit_btn);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopEmojiSettingActiviy.this.finish();
            }
        });

        (guideView = findViewById(R.id.guide_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the guide hides it and records that it has been seen, so later visits
                // start with it hidden.
                guideView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this).edit()
                        .putBoolean("pref_top_row_setting_guide", true).apply();
            }
        });

        // A true value means the guide has already been dismissed.
        boolean showGuide = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_top_row_setting_guide", false);
        if (showGuide) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each start is paired with an end.
        MobclickAgent.onPageStart(getString(R.string.top_row_emoji_setting_title));
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.top_row_emoji_setting_title));
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Grid of every available emoji; a tap copies the tapped emoji into the selected top-row slot.
     */
    final class AllEmojiAdapter extends ArrayAdapter<String> {

        private List<String> emojis;

        public AllEmojiAdapter(Context context, List<String> items) {
            super(context, 0, items);
            this.emojis = items;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) TopEmojiSettingActiviy.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled cell when one is given and inflates a new one only otherwise.
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.top_row_all_emoji_grid_item, null, false);
            }

            EmojiconView emoji = (EmojiconView) rowView.findViewById(R.id.emoji);
            // The style is read again for every cell, so a changed emoji style shows up the next
            // time the grid is drawn.
            String emojiStyle = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
                    .getString("kbd_emoji_style", "2");
            String emojiStr = emojis.get(position);
            String emojiId = "";
            // If any of these calls throws NumberFormatException, the raw string is shown with an
            // empty id instead of the styled form.
            try {
                EmojiCodes.validateCode(emojiStr);
                String emojiNewDraw = EmojiCodes.getStyledEmoji(emojiStr, emojiStyle);
                emojiId = EmojiCodes.getEmojiId(emojiStr);
                emojiStr = emojiNewDraw;
            } catch (NumberFormatException e) {
            }

            emoji.setmEmojiStyle(emojiStyle);
            emoji.setmEmojiId(emojiId);
            emoji.setText(emojiStr);

            View item = rowView.findViewById(R.id.click_view);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when the cell was bound, and reads allEmojis,
                    // which is the same list this adapter shows.
                    String emoji = allEmojis.get(position);
                    // Replaces the slot picked in the top grid. For example, with selectedIndex 3
                    // and a tap on position 10, topEmojis[3] becomes allEmojis[10], and the whole
                    // row is then saved as JSON.
                    topEmojis.set(selectedIndex, emoji);
                    topEmojiAdapter.notifyDataSetChanged();

                    Gson gson = new Gson();
                    String newValue = gson.toJson(topEmojis);
                    PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
                            .edit().putString("prefs_top_row_emojis", newValue).apply();

                }
            });
            item.setBackgroundResource(R.drawable.top_emoji_setting_grid_bg);
            return rowView;
        }
    }

    /**
     * Shared by both adapters. It starts at 0, so the first top-row slot receives picks until
     * another cell is tapped.
     */
    private int selectedIndex = 0;

    /**
     * Grid of the current top row, with the slot that will be replaced shown as pressed.
     */
    final class TopEmojiAdapter extends ArrayAdapter<String> {

        private List<String> emojis;

        public TopEmojiAdapter(Context context, List<String> items) {
            super(context, 0, items);
            this.emojis = items;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) TopEmojiSettingActiviy.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.top_row_emoji_grid_item, null, false);
            }

            EmojiconView emoji = (EmojiconView) rowView.findViewById(R.id.emoji);
            String emojiStyle = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
                    .getString("kbd_emoji_style", "2");
            String emojiStr = emojis.get(position);
            String emojiId = "";
            try {
                EmojiCodes.validateCode(emojiStr);
                String emojiNewDraw = EmojiCodes.getStyledEmoji(emojiStr, emojiStyle);
                emojiId = EmojiCodes.getEmojiId(emojiStr);
                emojiStr = emojiNewDraw;
            } catch (NumberFormatException e) {
            }

            emoji.setmEmojiStyle(emojiStyle);
            emoji.setmEmojiId(emojiId);
            emoji.setText(emojiStr);

            // Only the cell at selectedIndex gets the pressed background, and every other cell is
            // reset, because recycled cells may carry an old background.
            if (position == selectedIndex) {
                emoji.setBackgroundResource(R.drawable.btn_keyboard_key_light_pressed_holo);
            } else {
                emoji.setBackgroundResource(R.drawable.btn_keyboard_key_light_normal_holo);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the selection and redraws the grid so the highlight follows it.
                    selectedIndex = position;
                    topEmojiAdapter.notifyDataSetChanged();
                }
            });
            return rowView;
        }
    }
}
