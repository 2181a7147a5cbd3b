/*
 * Feeds the activity's layouts list to a SingleChoice list; every row is a choice showing the
 * style's icon and label.
 */
package com.brinefen.keyboard.kbd;

import android.view.View;
import android.view.ViewGroup;

import com.miriria.widget.SingleChoice;
import com.miriria.widget.SingleChoiceAdapter;

/**
 * Every layout style is a choice, shown as its icon and label.
 */
class LayoutStyleAdapter extends SingleChoiceAdapter {
	final KeyboardLayoutSettings activity;

	LayoutStyleAdapter(KeyboardLayoutSettings activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.layouts.size();
	}

	@Override
	public int getType(int position) {
		return SingleChoice.TYPE_CHOICE;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutStyleOption option = (LayoutStyleOption) activity.layouts.get(position);
		// label holds a string resource id that is resolved through the activity; an icon of 0 or
		// less leaves the row without an image.
		return LayoutSizeAdapter.buildRow(activity, option.icon, activity.getString(option.label));
	}

	@Override
	public Object getItem(int position) {
		return activity.layouts.get(position);
	}
}
