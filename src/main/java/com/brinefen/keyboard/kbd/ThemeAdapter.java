/*
 * Feeds the built-in themes to a SingleChoice widget. Each row is a choice whose view
 * LayoutSizeAdapter.buildRow makes from the ThemeOption's icon and label. getItem hands back that
 * same ThemeOption, which the choice listener then reads.
 */
package com.brinefen.keyboard.kbd;

import android.view.View;
import android.view.ViewGroup;

import com.miriria.widget.SingleChoice;
import com.miriria.widget.SingleChoiceAdapter;

import java.util.List;

/**
 * Every built-in theme is a choice, shown as its icon and name.
 */
class ThemeAdapter extends SingleChoiceAdapter {
	final ThemeManager activity;
	/**
	 * Raw list: every element must be a ThemeOption, or the cast in getView fails.
	 */
	final List themes;

	ThemeAdapter(ThemeManager activity, List themes) {
		this.activity = activity;
		this.themes = themes;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public int getType(int position) {
		return SingleChoice.TYPE_CHOICE;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		ThemeOption option = (ThemeOption) themes.get(position);
		return LayoutSizeAdapter.buildRow(activity, option.icon, option.label);
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}
}
