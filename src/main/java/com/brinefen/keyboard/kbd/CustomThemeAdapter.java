package com.brinefen.keyboard.kbd;

import android.view.View;
import android.view.ViewGroup;

import com.miriria.widget.SingleChoice;
import com.miriria.widget.SingleChoiceAdapter;

/**
 * The XML-defined themes. A theme whose package is installed is a choice; the others are plain
 * entries that lead to the package's store page.
 */
class CustomThemeAdapter extends SingleChoiceAdapter {
	final ThemeManager activity;

	CustomThemeAdapter(ThemeManager activity) {
		this.activity = activity;
	}

	/** Rebuilds the list, so that a package installed or removed since changes its entry. */
	void refresh() {
		activity.customChoice.refresh();
	}

	@Override
	public int getCount() {
		return activity.customThemes.size();
	}

	@Override
	public int getType(int position) {
		ThemeOption option = (ThemeOption) activity.customThemes.get(position);
		return activity.isPackageInstalled(activity, option.packageName)
				? SingleChoice.TYPE_CHOICE : SingleChoice.TYPE_NORMAL;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		ThemeOption option = (ThemeOption) activity.customThemes.get(position);
		return LayoutSizeAdapter.buildRow(activity, option.icon, option.label);
	}

	@Override
	public Object getItem(int position) {
		return activity.customThemes.get(position);
	}
}
