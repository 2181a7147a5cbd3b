/*
 * Shows the keyboard font choices as a grid of built-in fonts, fonts added through
 * FontPickerActivity, and an add tile and a delete tile, and records the user's pick. onCreateView
 * loads the list from a private JSON file and merges in the built-in entries. Taps go through
 * FontItemClickListener, which moves the selected flag, writes the choice into three default
 * shared preferences and saves the list back. The adapter, the listener and the helpers all share
 * mFontList, and its order matters: added fonts sit before the add tile and the delete tile comes
 * last. The delete mode flag drives the remove markers in the adapter, and most taps clear it.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.FontPickerActivity;
import com.android.inputmethod.latin.kkuirearch.extras.FontItem;
import com.android.inputmethod.latin.kkuirearch.extras.TypefaceCache;
import com.android.inputmethod.latin.kkuirearch.views.TouchGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingActivity;
import com.miriria.billing.BillingHelper;
import com.umeng.analytics.MobclickAgent;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FontSettingFragment extends BaseFragment {
    /**
     * Name of the file in the app's private storage that holds mFontList as JSON, including the
     * add and delete tiles and each item's selected flag.
     */
    public static final String FONT_LIST_FILE = "font_list_file_new_ui_setting_1";
    public static final int CODE_FONT_PICK = 2001;

    public static final String TAG_FONT_ITEM = "font_item";

    /**
     * These values are stored in FontItem.type and written to the saved JSON, so changing a number
     * would make older saved lists be read as a different kind of tile.
     */
    public static final int GRID_TYPE_DEFAULT = 0;
    public static final int GRID_TYPE_ADD = 1;
    public static final int GRID_TYPE_DELETE = 2;
    public static final int GRID_TYPE_FONT_BUILDIN = 3;
    public static final int GRID_TYPE_FONT_FROM_APP = 4;
    public static final int GRID_TYPE_FONT_FROM_FILE = 5;

    /**
     * Together these keys describe the active font. The boolean turns custom fonts on. The
     * app-font key holds a JSON FontItem for built-in or app fonts, and the file key holds a font
     * file path. The code below sets one of the two strings and clears the other to null.
     */
    public static final String PREF_KEY_USE_CUSTOM_FONT = "pref_key_use_custom_font";
    public static final String PREF_KEY_USE_APP_FONT = "pref_key_use_app_font";
    public static final String PREF_KEY_SELECT_FONT_FILE = "pref_key_select_font_file";

    public static final int MAX_FONT_LIST_SIZE = 1;
    /**
     * Upper bound on the number of added fonts, where added means items of type
     * GRID_TYPE_FONT_FROM_APP or GRID_TYPE_FONT_FROM_FILE. It is checked before the picker is
     * opened.
     */
    public static final int MAX_FONT_LIST_PRIME_SIZE = 30;

    /**
     * Reads only the boolean flag and returns false when it was never written, for example before
     * the user has chosen a font.
     */
    public static boolean isCustomFontEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_USE_CUSTOM_FONT, false);
    }

    private TouchGridView mGridView;
    private FontGridViewAdapter mGridViewAdapter;
    /**
     * True while tapping an added font removes it instead of selecting it; the adapter shows
     * remove markers while it is set.
     */
    private boolean mIsInDeleteMode = false;
    /**
     * Backing list for the grid. Positions in it are the adapter positions, and every change is
     * followed by notifyDataSetChanged and, for lasting changes, saveFontListToFile.
     */
    private ArrayList<FontItem> mFontList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list must be loaded before the adapter is created, because getCount and getView read
        // mFontList directly.
        getFontListFromFile();
        View root = inflater.inflate(R.layout.fragment_font_setting, container, false);
        mGridView = (TouchGridView) root.findViewById(R.id.font_gridview);
        mGridViewAdapter = new FontGridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new FontItemClickListener());
        // Tapping empty space leaves delete mode
        mGridView.setOnNoItemClickListener(new TouchGridView.NoItemClickListener() {
            @Override
            public void onNoItemClick() {
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a successful pick with data; a cancelled pick or other request codes pass
        // straight to the superclass.
        if (requestCode == CODE_FONT_PICK && resultCode == Activity.RESULT_OK && data != null) {
            FontItem item = (FontItem) data.getSerializableExtra(TAG_FONT_ITEM);
            // The new font takes the add tile's index, which pushes the add tile one place right.
            // For example, in [Default, Bernardo, Caviar, Pacifico, Windsong, add] the font goes
            // to index 5 and the add tile moves to 6.
            int pos = getAppendFontPostion();
            mFontList.add(pos, item);
            // Selecting by index right after insertion makes the new font the active one and
            // clears the flag on all others.
            setSelectedItem(pos);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // App fonts are stored as a whole JSON FontItem, and file fonts only by path. Each
            // branch nulls the other key so that only one source is recorded.
            if (item.type == GRID_TYPE_FONT_FROM_APP) {

                sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).apply();
                Gson gson = new Gson();
                String libStr = gson.toJson(item);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, libStr).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();

            } else if (item.type == GRID_TYPE_FONT_FROM_FILE) {
                sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, item.path).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, null).apply();

            }

            // The first added font makes a removable font exist, so this appends the delete tile
            // after the add tile if it is not there yet.
            showOrHideDeleteItem();
            mGridViewAdapter.notifyDataSetChanged();
            saveFontListToFile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a tap for each tile type. A tap in delete mode usually just leaves delete mode; only
     * added fonts are removed by it. A normal tap selects the font, updates the preferences and
     * saves.
     */
    final class FontItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            EventTracker.trackEvent(mActivity, "FONT_SET");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Fetches the item by adapter position, which works because the adapter maps each
            // position to the same list index.
            FontItem item = mFontList.get(pos);
            switch (item.type) {
                // Choosing the default font turns the custom flag off and clears both font keys,
                // so no custom typeface stays recorded.
                case GRID_TYPE_DEFAULT:
                    if (mIsInDeleteMode) {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    } else {
                        setSelectedItem(pos);
                        sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, null).apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();
                    }
                    break;

                case GRID_TYPE_ADD:
                    if (mIsInDeleteMode) {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    } else {
                        // More than one custom font requires a purchase
                        if (getCustomizedFontCount() > 0 && !BillingHelper.isPurchased(getActivity())) {
                            Intent i = new Intent(getActivity(), BillingActivity.class);
                            startActivity(i);
                            break;
                        }
                        // With a purchase, the user can add up to MAX_FONT_LIST_PRIME_SIZE fonts;
                        // at 30 the picker is not opened and a warning is shown.
                        if (getCustomizedFontCount() >= MAX_FONT_LIST_PRIME_SIZE) {
                            Toast.makeText(getActivity(), R.string.font_max_size_warning, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent i = new Intent(getActivity(), FontPickerActivity.class);
                        // Started through the parent fragment, so the CODE_FONT_PICK result is
                        // delivered there rather than straight to this fragment.
                        getParentFragment().startActivityForResult(i, CODE_FONT_PICK);
                    }
                    break;

                // The delete tile toggles delete mode. It enters only when an added font exists,
                // and always leaves on a second tap.
                case GRID_TYPE_DELETE:
                    if (mIsInDeleteMode) {
                        mIsInDeleteMode = false;
                    } else {
                        boolean removeableFontAvaiable = isRemoveableFontAvaiable();
                        if (removeableFontAvaiable) {
                            mIsInDeleteMode = true;
                        }
                    }
                    mGridViewAdapter.notifyDataSetChanged();
                    break;

                // Built-in fonts are saved like app fonts, as the serialized FontItem under the
                // app-font key with the file key cleared.
                case GRID_TYPE_FONT_BUILDIN:
                    if (mIsInDeleteMode) {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    } else {
                        setSelectedItem(pos);
                        sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).apply();

                        Gson gson = new Gson();
                        String libStr = gson.toJson(item);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, libStr).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();
                    }
                    break;

                case GRID_TYPE_FONT_FROM_APP:

                    if (mIsInDeleteMode) {
                        // Removing the selected font falls back to the default one
                        if (item.selected) {
                            // Index 0 is the Default entry after getFontListFromFile, because the
                            // merge puts it first. Selection is moved there before the removal,
                            // while pos still points at the right item.
                            setSelectedItem(0);
                            sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).apply();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, null).apply();
                        }
                        // Removal shifts later items left; the add tile and the delete tile keep
                        // their order relative to each other.
                        mFontList.remove(pos);
                        // Leaves delete mode once the last added font is gone, so the grid does
                        // not stay in a mode with nothing to remove.
                        boolean removeableFontAvaiable = isRemoveableFontAvaiable();
                        if (!removeableFontAvaiable) {
                            mIsInDeleteMode = false;
                        }
                        showOrHideDeleteItem();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();

                    } else {
                        setSelectedItem(pos);
                        sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).apply();

                        Gson gson = new Gson();
                        String libStr = gson.toJson(item);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, libStr).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();


                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();
                    }

                    break;

                // Same handling as app fonts, except the active choice is stored as the file path
                // under the file key.
                case GRID_TYPE_FONT_FROM_FILE:

                    if (mIsInDeleteMode) {
                        if (item.selected) {
                            setSelectedItem(0);
                            sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).apply();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, null).apply();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, null).apply();
                        }
                        mFontList.remove(pos);
                        boolean removeableFontAvaiable = isRemoveableFontAvaiable();
                        if (!removeableFontAvaiable) {
                            mIsInDeleteMode = false;
                        }
                        showOrHideDeleteItem();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();

                    } else {
                        setSelectedItem(pos);
                        sp.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SELECT_FONT_FILE, item.path).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_USE_APP_FONT, null).apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveFontListToFile();
                    }

                    break;

            }

        }
    }

    /**
     * Builds one grid tile per mFontList entry, choosing preview text, background, typeface and
     * indicators from the item type and the delete mode flag.
     */
    final class FontGridViewAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return mFontList.size();
        }

        @Override
        public final Object getItem(int arg0) {
            return mFontList.get(arg0);
        }

        @Override
        public final long getItemId(int arg0) {
            // The position is the id, so ids change when items are inserted or removed.
            return arg0;
        }

        @Override
        public final View getView(int pos, View arg1, ViewGroup arg2) {
            FontItem item = mFontList.get(pos);

            // Recycled views are reused, so every property that varies by item is set again below.
            if (arg1 == null) {
                arg1 = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_font_setting, null);
            }

            TextView preview = (TextView) arg1.findViewById(R.id.font_preview);
            ImageView selectedIndicator = (ImageView) arg1.findViewById(R.id.selected_indicator);
            ImageView deleteIndicator = (ImageView) arg1.findViewById(R.id.delete_indicator);
            ImageView buyIndicator = (ImageView) arg1.findViewById(R.id.buy_indicator);
            // Both indicators are hidden first because a recycled view may still show them from
            // another item; only the add tile and added fonts turn them back on.
            deleteIndicator.setVisibility(View.GONE);
            buyIndicator.setVisibility(View.GONE);

            preview.setText(R.string.font_preview_text);

            preview.setBackgroundResource(R.drawable.font_setting_show_shape);

            if (item.type == GRID_TYPE_DEFAULT) {
                preview.setTypeface(Typeface.DEFAULT);
            } else if (item.type == GRID_TYPE_ADD) {
                preview.setText("");
                preview.setBackgroundResource(R.drawable.icon_add);
                // Same condition as the tap handler, so the buy marker appears exactly when
                // tapping add would open the billing screen.
                if (getCustomizedFontCount() > 0 && !BillingHelper.isPurchased(getActivity())) {
                    buyIndicator.setVisibility(View.VISIBLE);
                }
            } else if (item.type == GRID_TYPE_DELETE) {
                preview.setText("");
                preview.setBackgroundResource(R.drawable.icon_delete);
            } else if (item.type == GRID_TYPE_FONT_BUILDIN) {
                Typeface typeface = TypefaceCache.createTypeface(getActivity(), item.packageName, item.path);
                if (typeface != null) {
                    preview.setTypeface(typeface);
                }
            } else if (item.type == GRID_TYPE_FONT_FROM_APP) {
                if (mIsInDeleteMode) {
                    deleteIndicator.setVisibility(View.VISIBLE);
                }

                Typeface typeface = TypefaceCache.createTypeface(getActivity(), item.packageName, item.path);
                if (typeface != null) {
                    preview.setTypeface(typeface);
                }

            } else if (item.type == GRID_TYPE_FONT_FROM_FILE) {
                if (mIsInDeleteMode) {
                    deleteIndicator.setVisibility(View.VISIBLE);
                }
                // File fonts pass a null package name so the cache is given only the file path,
                // while built-in and app fonts pass their package as well.
                Typeface typeface = TypefaceCache.createTypeface(getActivity(), null, item.path);
                if (typeface != null) {
                    preview.setTypeface(typeface);
                }
            }

            // The selected marker reflects the item's flag, which setSelectedItem keeps true on at
            // most one item.
            if (item.selected) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.GONE);
            }

            TextView name = (TextView) arg1.findViewById(R.id.font_name);
            name.setText(item.name);

            return arg1;
        }
    }

    /**
     * Marks only the item at pos as selected and clears the flag on all others. A pos at or past
     * the end changes nothing, and a negative pos leaves every item unselected.
     */
    private void setSelectedItem(int pos) {

        if (mFontList == null || mFontList.isEmpty()) {
            return;
        }

        if (pos >= mFontList.size()) {
            return;
        }

        for (int i = 0; i < mFontList.size(); i++) {
            FontItem item = mFontList.get(i);
            if (i == pos) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
    }

    // New fonts are inserted at the position of the add item
    private int getAppendFontPostion() {
        // Returns the index of the first add tile, or 0 when the list is empty or has no add tile.
        if (mFontList == null || mFontList.isEmpty()) {
            return 0;
        }
        int pos = 0;
        for (int i = 0; i < mFontList.size(); i++) {
            FontItem item = mFontList.get(i);
            if (item.type == GRID_TYPE_ADD) {
                pos = i;
                break;

            }
        }

        return pos;
    }

    /**
     * Matches only by path, ignoring case, and ignores type, name and package. getFontListFromFile
     * uses this to decide whether a built-in entry is already present.
     */
    private boolean isFontItemInList(FontItem item) {

        if (mFontList == null || mFontList.isEmpty()) {
            return false;
        }

        if (item == null) {
            return false;
        }
        for (int i = 0; i < mFontList.size(); i++) {
            FontItem item2 = mFontList.get(i);
            if (item2.path.equalsIgnoreCase(item.path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when at least one font of type GRID_TYPE_FONT_FROM_APP or GRID_TYPE_FONT_FROM_FILE
     * exists, since only those can be removed.
     */
    private boolean isRemoveableFontAvaiable() {

        if (mFontList == null || mFontList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mFontList.size(); i++) {
            FontItem item = mFontList.get(i);
            if (item.type == GRID_TYPE_FONT_FROM_APP) {
                return true;
            } else if (item.type == GRID_TYPE_FONT_FROM_FILE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the fonts of type GRID_TYPE_FONT_FROM_APP or GRID_TYPE_FONT_FROM_FILE. The purchase
     * check and the 30-font limit both rely on this count.
     */
    private int getCustomizedFontCount() {
        int count = 0;

        if (mFontList == null || mFontList.isEmpty()) {
            return count;
        }
        for (int i = 0; i < mFontList.size(); i++) {
            FontItem item = mFontList.get(i);
            if (item.type == GRID_TYPE_FONT_FROM_APP) {
                count++;
            } else if (item.type == GRID_TYPE_FONT_FROM_FILE) {
                count++;
            }
        }

        return count;
    }

    // Adds the delete item when removable fonts exist, removes it otherwise
    private void showOrHideDeleteItem() {

        // An empty list is left untouched, so no delete tile is added.
        if (mFontList == null || mFontList.isEmpty()) {
            return;
        }
        boolean removeableFontAvaiable = isRemoveableFontAvaiable();
        if (removeableFontAvaiable) {
            for (int i = 0; i < mFontList.size(); i++) {
                FontItem item = mFontList.get(i);
                if (item.type == GRID_TYPE_DELETE) {
                    return;
                }
            }

            // The delete tile is appended at the end, after the add tile, and the duplicate check
            // above keeps it to one. Empty strings keep path comparisons in isFontItemInList from
            // meeting a null here.
            FontItem item = new FontItem();
            item.type = GRID_TYPE_DELETE;
            item.selected = false;
            item.path = "";
            item.name = "";
            item.packageName = "";
            mFontList.add(item);

        } else {
            // Leaving delete mode here keeps the flag from staying set after the delete tile is
            // gone.
            mIsInDeleteMode = false;
            for (int i = 0; i < mFontList.size(); i++) {
                FontItem item = mFontList.get(i);
                if (item.type == GRID_TYPE_DELETE) {
                    mFontList.remove(i);
                    return;
                }
            }
        }

    }

    /**
     * Rebuilds mFontList from the saved JSON, then adds any built-in entries whose path is missing
     * and fixes the delete tile. If reading or parsing fails, the list stays cleared and is
     * rebuilt from the built-ins alone.
     */
    private void getFontListFromFile() {

        Gson gson = new Gson();
        mFontList.clear();
        FileInputStream fis = null;
        try {
            fis = getActivity().openFileInput(FONT_LIST_FILE);
            InputStreamReader reader = new InputStreamReader(fis);
            StringBuffer temp = new StringBuffer("");
            char[] buffer = new char[1024 * 10];
            while (true) {
                int ret = reader.read(buffer);
                if (ret == -1) {
                    break;
                } else {
                    temp.append(buffer, 0, ret);
                }
            }
            String json = temp.toString();
            Type listType = new TypeToken<List<FontItem>>() {
            }.getType();
            // Replaces the list object, so any reference to the old list no longer sees later
            // changes.
            mFontList = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Trace on an empty list: built-ins arrive as Windsong, Pacifico, Caviar, Bernardo,
        // Default and add. Each non-add item goes to the front, giving [Default, Bernardo, Caviar,
        // Pacifico, Windsong, add].
        ArrayList<FontItem> buildinFontList = getBuildinFontList();

        // Built-in entries missing from the saved list are restored; the add item goes last
        for (int i = 0; i < buildinFontList.size(); i++) {
            FontItem item = buildinFontList.get(i);
            if (!isFontItemInList(item)) {
                if (item.type == GRID_TYPE_ADD) {
                    mFontList.add(mFontList.size(), item);
                } else {
                    mFontList.add(0, item);
                }
            }
        }

        showOrHideDeleteItem();

    }

    /**
     * Writes the whole list, including tile items and selected flags, and replaces the previous
     * file contents. On an I/O error the stack trace is printed and the file keeps its last saved
     * state.
     */
    private void saveFontListToFile() {
        Gson gson = new Gson();
        String json = gson.toJson(mFontList);
        try {
            FileOutputStream fos = getActivity().openFileOutput(FONT_LIST_FILE, Context.MODE_PRIVATE);
            fos.write(json.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fixed entries that are merged into every loaded list. Default is marked
     * selected, so on a first run it is the active tile.
     */
    private ArrayList<FontItem> getBuildinFontList() {

        ArrayList<FontItem> list = new ArrayList<>();

        FontItem item1 = new FontItem();
        item1.type = GRID_TYPE_DEFAULT;
        item1.name = "Default";
        item1.selected = true;
        item1.path = "";
        item1.packageName = getActivity().getPackageName();

        FontItem item2 = new FontItem();
        item2.type = GRID_TYPE_FONT_BUILDIN;
        item2.name = "CaviarDreams";
        item2.selected = false;
        item2.path = "fonts/caviardreams.ttf";
        item2.packageName = getActivity().getPackageName();

        FontItem item3 = new FontItem();
        item3.type = GRID_TYPE_FONT_BUILDIN;
        item3.name = "Pacifico";
        item3.selected = false;
        item3.path = "fonts/pacifico.ttf";
        item3.packageName = getActivity().getPackageName();

        FontItem item4 = new FontItem();
        item4.type = GRID_TYPE_FONT_BUILDIN;
        item4.name = "Windsong";
        item4.selected = false;
        item4.path = "fonts/windsong.ttf";
        item4.packageName = getActivity().getPackageName();

        FontItem item5 = new FontItem();
        item5.type = GRID_TYPE_FONT_BUILDIN;
        item5.name = "Pompiere";
        item5.selected = false;
        item5.path = "fonts/pompiere.ttf";
        item5.packageName = getActivity().getPackageName();

        FontItem item6 = new FontItem();
        item6.type = GRID_TYPE_FONT_BUILDIN;
        item6.name = "BubblerOne";
        item6.selected = false;
        item6.path = "fonts/bubblerone.ttf";
        item6.packageName = getActivity().getPackageName();

        FontItem item7 = new FontItem();
        item7.type = GRID_TYPE_FONT_BUILDIN;
        item7.name = "Inglobal";
        item7.selected = false;
        item7.path = "fonts/inglobal.ttf";
        item7.packageName = getActivity().getPackageName();

        FontItem item9 = new FontItem();
        item9.type = GRID_TYPE_FONT_BUILDIN;
        item9.name = "Bernardo Moda";
        item9.selected = false;
        item9.path = "fonts/bernardomoda.ttf";
        item9.packageName = getActivity().getPackageName();

        FontItem itemadd = new FontItem();
        itemadd.type = GRID_TYPE_ADD;
        itemadd.name = "";
        itemadd.selected = false;
        // Its path is a fixed non-empty string so that isFontItemInList can find the add tile in a
        // saved list by path alone.
        itemadd.path = "R.drawable.icon_add";
        itemadd.packageName = "";

        // The order is reversed by the front insertion in getFontListFromFile, so this order is
        // the reverse of what the grid shows.
        list.add(item4);
        list.add(item3);
        list.add(item2);
        list.add(item9);
        list.add(item1);
        list.add(itemadd);

        return list;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves delete mode and consumes the press; only a second back goes to the
        // superclass.
        if (mIsInDeleteMode) {
            mIsInDeleteMode = false;
            mGridViewAdapter.notifyDataSetChanged();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer under the font tab's name; onPause ends the same page,
        // so the two strings must stay equal.
        MobclickAgent.onPageStart(getString(R.string.font_tab));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.font_tab));
    }

}
