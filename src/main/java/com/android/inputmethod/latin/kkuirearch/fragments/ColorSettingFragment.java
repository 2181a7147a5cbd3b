/*
 * Shows a grid of keyboard colour settings and stores each choice in the default
 * SharedPreferences. Cell 0 switches custom colours on or off, and every other cell opens a
 * ColorPickerDialog for one preference key. Four parallel arrays, indexed by grid position, supply
 * each cell's key, label and on/off icons. getView reads the preferences fresh on every call, so
 * every write ends with notifyDataSetChanged to redraw the grid. The static helpers let other code
 * read the same keys and build pressed-state backgrounds from a stored colour.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

/**
 *This is color adjustment fragment of theme system  
 */
public class ColorSettingFragment extends BaseFragment {

    /**
     * Built in onCreateView; the adapter inflates grid cells with it as the parent.
     */
    private GridView mColorGridView;
    /**
     * Shared by the click listener and onPageSelected, which both call notifyDataSetChanged on it
     * to redraw after preferences change.
     */
    private ColorGridViewAdapter mGridViewAdapter;
    
    /**
     * Global switch: when false, the grid shows the "off" icons and a 0xFFFFFF background instead
     * of the stored colours.
     */
    public static final String PREF_KEY_USE_CUSTOM_COLOR = "pref_theme_key_use_custom_color";
    public static final String PREF_KEY_GESTURE_TRAIL_COLOR = "pref_theme_gesture_trail_color";
    public static final String PREF_KEY_TEXT_COLOR = "pref_theme_key_textcolor"; /* key textcolor */
    public static final String PREF_KEY_PREVIEW_TEXT_COLOR = "pref_theme_preview_text_color"; /* preview textcolor*/
    public static final String PREF_KEY_SUGGEST_TEXT_COLOR = "pref_theme_suggest_text_color"; /*suggestion textcolor*/
    public static final String PREF_KEY_HINT_TEXT_COLOR = "pref_theme_hint_text_color"; /*hint textcolor*/
    public static final String PREF_KEY_KEY_BG_COLOR = "pref_theme_key_background_color"; /* key background color */
    public static final String PREF_KEY_PREVIEW_BG_COLOR = "pref_theme_preview_bkcolor"; /* preview key */
    public static final String PREF_KEY_SUGGEST_BG_COLOR = "pref_theme_suggest_bkcolor"; /* suggestion key */
    public static final String PREF_KEY_KEYBOARD_BG_COLOR = "pref_theme_keyboard_bg"; /* keyboard background */

    /**
     * Grid position to preference key; its length is the adapter's count, so the three arrays
     * below must have the same length and order. Index 0 holds the on/off switch rather than a
     * colour.
     */
    private String[] mColorSettingPrefs = {
            PREF_KEY_USE_CUSTOM_COLOR,
            PREF_KEY_GESTURE_TRAIL_COLOR,
            PREF_KEY_TEXT_COLOR,
            PREF_KEY_PREVIEW_TEXT_COLOR,
            PREF_KEY_SUGGEST_TEXT_COLOR,
            PREF_KEY_HINT_TEXT_COLOR,
            PREF_KEY_KEY_BG_COLOR,
            PREF_KEY_PREVIEW_BG_COLOR,
            PREF_KEY_SUGGEST_BG_COLOR,
            PREF_KEY_KEYBOARD_BG_COLOR,
            };
    
    /**
     * Labels by position; entry 0 is replaced at runtime by an on or off string that follows the
     * switch state.
     */
    private int[] mColorSettingNames = {
            R.string.color_setting_on,
            R.string.color_setting_gesture_trail,
            R.string.color_setting_key,
            R.string.color_setting_preview_key,
            R.string.color_setting_suggestion_key,
            R.string.color_setting_hint_color,
            R.string.color_setting_key_bg,
            R.string.color_setting_preview_bg,
            R.string.color_setting_suggestion_bg,
            R.string.color_setting_keyboard_bg,
            };

    /**
     * Icons shown while custom colours are on, indexed like mColorSettingPrefs.
     */
    private int[] mColorOnResIds = {
            R.drawable.color_setting_on,
            R.drawable.color_setting_gesture_trail_on,
            R.drawable.color_setting_key_on,
            R.drawable.color_setting_preview_key_on,
            R.drawable.color_setting_suggestion_key_on,
            R.drawable.color_setting_hint_on,
            R.drawable.color_setting_key_bg_on,
            R.drawable.color_setting_preview_bg_on,
            R.drawable.color_setting_suggestion_bg_on,
            R.drawable.color_setting_keyboard_bg_on,
            };

    /**
     * Icons shown while custom colours are off, indexed like mColorSettingPrefs.
     */
    private int[] mColorOffResIds = {
            R.drawable.color_setting_off,
            R.drawable.color_setting_gesture_trail_off,
            R.drawable.color_setting_key_off,
            R.drawable.color_setting_preview_key_off,
            R.drawable.color_setting_suggestion_key_off,
            R.drawable.color_setting_hint_off,
            R.drawable.color_setting_key_bg_off,
            R.drawable.color_setting_preview_bg_off,
            R.drawable.color_setting_suggestion_bg_off,
            R.drawable.color_setting_keyboard_bg_off,
            };

    /**
     * Returns false when the switch has never been written.
     */
    public static boolean isCustomColorEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_USE_CUSTOM_COLOR, false);
    }

    /**
     * Returns 0xFFFFFF for a key that has never been stored, the same value the dialog's neutral
     * button writes.
     */
    public static int getColorSettingValue(Context context, String prefKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(prefKey, 0xffffff);
    }
    
    /**
     * Builds a two-state background. The pressed state takes 0x44 off the alpha byte, stopping at
     * zero, so it is more transparent while held: 0xFF336699 becomes 0xBB336699.
     */
    public static StateListDrawable getBackGroundSelector(int alphaiveVolor) {
        StateListDrawable selectorDrawable;
        selectorDrawable = new StateListDrawable();
        // The unsigned shift >>> keeps the alpha between 0 and 255 even when its top bit is set; a
        // signed shift would make 0xFF336699 negative.
        selectorDrawable.addState(new int[] { android.R.attr.state_pressed },
            new ColorDrawable((Math.max((alphaiveVolor >>> 24) - 0x44, 0) << 24)
                    | (alphaiveVolor & 0x00FFFFFF)));
        // StateListDrawable takes the first state set that matches, and an empty set matches
        // anything, so this default must be added after the pressed state.
        selectorDrawable.addState(new int[] { },
            new ColorDrawable(alphaiveVolor));
        return selectorDrawable;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Only the grid is wired here; the cells get their content in the adapter's getView.
        View rootView = inflater.inflate(R.layout.fragment_color_setting, container, false);

        //gridView
        mColorGridView = (GridView) rootView.findViewById(R.id.color_gridview);
        mGridViewAdapter = new ColorGridViewAdapter();
        mColorGridView.setAdapter(mGridViewAdapter);
        mColorGridView.setOnItemClickListener(new ColorGridItemClickListener());
        
        return rootView;
    }
    
    /**
     * Builds one cell per entry in mColorSettingPrefs, using the position as both the item and its
     * id.
     */
    final class ColorGridViewAdapter extends BaseAdapter {
    
        @Override
        public final int getCount() {
            return mColorSettingPrefs.length;
        }
    
        @Override
        public final Object getItem(int position) {
            return position;
        }
    
        @Override
        public final long getItemId(int position) {
            return position;
        }
    
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            String prefKey = mColorSettingPrefs[position];
            View itemView = convertView;
            // A recycled cell is reused as is; every field below is set again on each call, so no
            // stale content from another position remains.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                itemView = inflater.inflate(R.layout.griditem_color_setting, mColorGridView,
                        false);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Read on every bind so that a single notifyDataSetChanged after a toggle updates
            // every cell.
            boolean isCustomColorEnable = preferences.getBoolean(PREF_KEY_USE_CUSTOM_COLOR, false);

            TextView nameView = (TextView)itemView.findViewById(R.id.color_name);
            // The switch cell shows its current state as text, so it reads "on" or "off" instead
            // of a fixed name.
            if (position == 0) {
                nameView.setText(isCustomColorEnable ? R.string.color_setting_on : R.string.color_setting_off);
            } else {
                nameView.setText(mColorSettingNames[position]);
            }
            
            ImageView ImageView = (ImageView)itemView.findViewById(R.id.color_img);
            ImageView.setImageResource(isCustomColorEnable ? mColorOnResIds[position] : mColorOffResIds[position]);
            // The switch cell has no colour swatch. When custom colours are off, the others show
            // 0xFFFFFF even if a colour is stored.
            if (position != 0) {
                ImageView.setBackgroundColor(isCustomColorEnable ? preferences.getInt(prefKey, 0xFFFFFF) : 0xFFFFFF);
            }
            return itemView;
        }
    }
    
    /**
     * Position 0 flips the custom-colour switch. Any other position opens a picker whose buttons
     * write the colour for that key.
     */
    final class ColorGridItemClickListener implements AdapterView.OnItemClickListener{
    
    
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (position == 0) {
                boolean isCustomColorEnable = prefs.getBoolean(PREF_KEY_USE_CUSTOM_COLOR, false);
                // commit() writes synchronously, so the redraw that follows reads the new value.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean(PREF_KEY_USE_CUSTOM_COLOR, !isCustomColorEnable).commit();
                //update all colorSettingItemView
                mGridViewAdapter.notifyDataSetChanged();
                return;
            }

            final String pref_key =  mColorSettingPrefs[position];
            int initialColor = 0;
            // A key that was never set starts the picker at 0xFFFFFF.
            initialColor = prefs.getInt(pref_key, 0xFFFFFF); 
            final ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity(), initialColor);
            colorDialog.colorPicker.setAlphaSliderVisible(true);
            colorDialog.colorPicker.setAlphaSliderText("Transparency");
        
            colorDialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Choosing a colour also turns custom colours on, so a pick made while
                            // the switch is off still takes effect.
                            editor.putInt(pref_key, colorDialog.colorView.getColor());
                            editor.putBoolean(PREF_KEY_USE_CUSTOM_COLOR, true);
                            editor.commit();
                            mGridViewAdapter.notifyDataSetChanged();

                            //disable using background image when pick keyboard_bg color
                            if (PREF_KEY_KEYBOARD_BG_COLOR.equals(pref_key)) {
                                prefs.edit().putString(
                                        "pref_key_keyboard_portrait_bg",
                                        null).apply();
                                prefs.edit()
                                .putBoolean("pref_key_use_custom_wallpaper", false).apply();
                            }

                            // The event is logged only when the chosen colour differs from
                            // 0xFFFFFF.
                            if(colorDialog.colorView.getColor() != 0xFFFFFF){
                                EventTracker.logEvent(mActivity, "COLOR_SET");
                            }
                        }
                    });
        
            // An empty listener: the button changes no preferences.
            colorDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
        
            // "Default" stores 0xFFFFFF for this key and still sets the switch on. With apply()
            // the in-memory value updates at once, so the redraw below sees it.
            colorDialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.pref_color_default),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor colorEditor = prefs.edit();
                            colorEditor.putInt(pref_key, 0xFFFFFF);
                            colorEditor.putBoolean(PREF_KEY_USE_CUSTOM_COLOR, true);
                            colorEditor.apply();
                            mGridViewAdapter.notifyDataSetChanged();
                        }
                    });
        
            colorDialog.show();
        }
    }
    
    /**
     * Called by the parent pager when this tab becomes current, so the grid shows changes made on
     * other pages. The adapter is null until onCreateView has run.
     */
    @Override
    public void onPageSelected() {
        if(mGridViewAdapter != null)
            mGridViewAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Opens an analytics page session named by the tab title; onPause ends the same one, so
        // the two strings must match.
        MobclickAgent.onPageStart(getString(R.string.color_tab));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.color_tab));
    }
}
