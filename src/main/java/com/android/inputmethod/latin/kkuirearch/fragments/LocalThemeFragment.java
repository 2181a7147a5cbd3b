/*
 * Shows a grid of keyboard themes (the built-in one first, then each installed theme package that
 * has a preview image) and marks the one in use. The list is rebuilt in onResume and whenever the
 * theme-changed broadcast arrives. A tap writes the choice into the default shared preferences,
 * and the grid redraws so the selected mark moves. mThemePackages is the one list that the grid
 * positions, the click handler and the tile binding all index.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.adapter.ListAdapter2;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Local themes tab of ThemeManagerFragment: the built-in theme and every installed theme package
 * that ships a "preview_img" drawable. Choosing one stores it in the same preferences that
 * ThemeManagerNew writes when a theme package applies itself.
 */
public class LocalThemeFragment extends BaseFragment {

    /**
     * Theme id of the built-in theme; ThemeChangeReceiver falls back to it when the chosen theme
     * package is removed.
     */
    private static final String DEFAULT_THEME_ID = "0";
    private static final String PREVIEW_IMG_NAME = "preview_img";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so it is ready when the
     * receiver is registered.
     */
    private Activity mActivity;
    private GridView mGridView;
    private LocalThemeAdapter mAdapter;
    /**
     * Theme package names; the empty string at index 0 stands for the built-in theme.
     */
    private final List<String> mThemePackages = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ThemeManagerFragment.ACTION_KAKA_THEME_CHANGED);
        // Registered here and unregistered in onDestroy, so broadcasts can arrive while no view
        // exists; loadThemes guards against that.
        mActivity.registerReceiver(mThemeReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_theme, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.local_theme_grid);
        mAdapter = new LocalThemeAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions equal indexes into mThemePackages because the adapter is built
                // over that list.
                applyTheme(mThemePackages.get(position));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every new view reaches onResume, so this is the first load as well; later it catches a
        // theme installed or applied from elsewhere while this page was hidden.
        loadThemes();
    }

    @Override
    public void onDestroy() {
        mActivity.unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    private void loadThemes() {
        // Before onCreateView there is no adapter to refresh, so a broadcast in that window is
        // ignored; onResume loads the list later.
        if (mAdapter == null) {
            return;
        }
        mThemePackages.clear();
        // Built-in entry first, so it is always tile 0, even with no theme packages installed.
        mThemePackages.add("");
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Packages without a loadable preview are left out, so every non-empty entry has an
            // image to show.
            if (ThemeResources.isThemePackage(info.packageName)
                    && ThemeResources.loadDrawable(mActivity, info.packageName, PREVIEW_IMG_NAME) != null) {
                mThemePackages.add(info.packageName);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The package of the theme in use, or "" for the built-in theme.
     */
    private String getCurrentThemePackage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Falls back to the built-in id when nothing is stored, so a fresh install marks tile 0.
        String themeId = prefs.getString("keyboard_theme_id", DEFAULT_THEME_ID);
        // Only the theme-package id maps to a package; any other id, such as "0", returns "",
        // which matches the built-in entry.
        if (String.valueOf(ThemeManagerFragment.KAKA_KEYBOARD_THEME_ID).equals(themeId)) {
            return ThemeResources.getThemePackage(mActivity);
        }
        return "";
    }

    private void applyTheme(String packageName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (packageName.isEmpty()) {
            // The package and name keys are removed so no stale theme package stays in the
            // preferences.
            prefs.edit().putString("keyboard_theme_id", DEFAULT_THEME_ID).remove("keyboard_theme_pkg")
                    .remove("keyboard_theme_name").commit();
        } else {
            // commit writes synchronously, so the redraw below already reads the new id when it
            // rebuilds the selected marks.
            prefs.edit().putString("keyboard_theme_id", String.valueOf(ThemeManagerFragment.KAKA_KEYBOARD_THEME_ID))
                    .putString("keyboard_theme_pkg", packageName)
                    .putString("keyboard_theme_name", Utils.getAppLabel(mActivity, packageName)).commit();
        }
        // Only the selected marks change; the list of packages stays as it is.
        mAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the whole list, which also re-reads the theme in use for the selected
            // marks.
            loadThemes();
        }
    };

    final class LocalThemeAdapter extends ListAdapter2<String> {

        LocalThemeAdapter() {
            super(mActivity, mThemePackages);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_local_theme, parent, false);
            }
            ImageView preview = (ImageView) convertView.findViewById(R.id.local_theme_preview);
            ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.selected_indicator);
            TextView name = (TextView) convertView.findViewById(R.id.local_theme_name);
            String packageName = mThemePackages.get(position);
            if (packageName.isEmpty()) {
                preview.setImageResource(R.drawable.local_theme_default_preview);
                name.setText(R.string.local_theme_default_name);
            } else {
                Drawable drawable = ThemeResources.loadDrawable(mActivity, packageName, PREVIEW_IMG_NAME);
                preview.setImageDrawable(drawable);
                name.setText(Utils.getAppLabel(mActivity, packageName));
            }
            // Reads the preferences on each bind; exactly the entry equal to the current package,
            // "" for the built-in theme, gets the mark.
            selectedIndicator.setVisibility(packageName.equals(getCurrentThemePackage()) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
