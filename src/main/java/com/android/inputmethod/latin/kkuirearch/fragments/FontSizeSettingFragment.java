/*
 * Lets the user pick one of three keyboard font scales (75, 100 or 125) from a grid. The choice is
 * stored as an int under the portrait font-size key in the default SharedPreferences, and a
 * matching preview image is shown. The adapter re-reads that preference every time it binds a
 * cell, so the grid highlight and the preview always follow the stored value. The click listener
 * writes a new scale and calls notifyDataSetChanged so every cell is rebound. All the per-size
 * arrays are indexed by the same grid position.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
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

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class FontSizeSettingFragment extends BaseFragment {

    public static final String PREF_KEY_FONT_SIZE_PORTRAIT = "pref_key_font_size_portrait";

    public static final int SMALL_SCALE = 75, DEFAULT_SCALE = 100, LARGE_SCALE = 125;
    /**
     * Fallback used when nothing has been stored yet. It equals DEFAULT_SCALE, so on first use the
     * middle cell shows as selected.
     */
    public static final int DEFAULT_FONT_SIZE_SCALE = 100;

    private ImageView mPreviewImage;
    private GridView mFontSizeGridView;
    private FontSizeGridViewAdapter mGridViewAdapter;

    /**
     * These arrays run in parallel in the order small, default, large. getCount sizes the grid
     * from mFontSizeNameResId, so every array here must keep the same length and order.
     */
    private int[] mFontScales = {SMALL_SCALE, DEFAULT_SCALE, LARGE_SCALE};
    private int[] mFontSizeNameResId = {R.string.font_size_samll, R.string.font_size_default, R.string.font_size_large};
    // Selector res id
    private int[] mFontSizeImageResId = {R.drawable.font_size_small_selector, R.drawable.font_size_default_selector, R.drawable.font_size_large_selector};
    // ON state res id
    private int[] mFontSizeImageOnResId = {R.drawable.font_size_small_on, R.drawable.font_size_default_on, R.drawable.font_size_large_on};
    // Preview Image res id
    private int[] mFontSizePreviewResId = {R.drawable.font_size_preview_small, R.drawable.font_size_preview_default, R.drawable.font_size_preview_large};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font_size_setting, container, false);

        mPreviewImage = (ImageView) rootView.findViewById(R.id.preview);

        mFontSizeGridView = (GridView) rootView.findViewById(R.id.font_size_gridview);
        mGridViewAdapter = new FontSizeGridViewAdapter();
        mFontSizeGridView.setAdapter(mGridViewAdapter);
        // The adapter and listener are inner classes that share this fragment's arrays, preview
        // view and adapter field.
        mFontSizeGridView.setOnItemClickListener(new FontSizeItemClickListener());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible span of this screen is reported under
        // the font-size tab title.
        MobclickAgent.onPageStart(getString(R.string.font_size_tab));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.font_size_tab));
    }

    final class FontSizeGridViewAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return mFontSizeNameResId.length;
        }

        @Override
        public final Object getItem(int pos) {
            // The item is the name string resource id, boxed as an Integer.
            return mFontSizeNameResId[pos];
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int pos, View itemView, ViewGroup parent) {
            // Nothing is cached: each bind reads the stored scale again, which is what makes
            // notifyDataSetChanged enough to move the highlight.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int fontScale = prefs.getInt(PREF_KEY_FONT_SIZE_PORTRAIT, DEFAULT_FONT_SIZE_SCALE);

            if (itemView == null) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_font_size_setting, null);
            }
            ImageView fontImg = (ImageView) itemView.findViewById(R.id.font_size_img);
            // A stored 125 matches mFontScales[2], so cell 2 gets the "on" image and the preview
            // switches to the large image. A stored value matching none of the three highlights no
            // cell and leaves the preview unchanged.
            if (fontScale == mFontScales[pos]) {
                fontImg.setImageResource(mFontSizeImageOnResId[pos]);
                mPreviewImage.setImageResource(mFontSizePreviewResId[pos]);
            } else {
                fontImg.setImageResource(mFontSizeImageResId[pos]);
            }

            TextView fontSizeTxt = (TextView) itemView.findViewById(R.id.font_size_name);
            fontSizeTxt.setText(mFontSizeNameResId[pos]);

            return itemView;
        }

    }

    final class FontSizeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
            // This event is logged on every tap, even when the tapped size is already selected.
            EventTracker.logEvent(mActivity, "FONT_SIZE_SET");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int fontScale = prefs.getInt(PREF_KEY_FONT_SIZE_PORTRAIT, DEFAULT_FONT_SIZE_SCALE);
            // Tapping the selected size writes nothing. apply() updates the in-memory preferences
            // at once, so the rebind triggered next already reads the new scale.
            if (fontScale != mFontScales[position]) {
                prefs.edit().putInt(PREF_KEY_FONT_SIZE_PORTRAIT, mFontScales[position]).apply();
                mGridViewAdapter.notifyDataSetChanged();
            }
        }

    }
}
