package com.brinefen.keyboard.kbd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriria.widget.SingleChoice;
import com.miriria.widget.SingleChoiceAdapter;

/**
 * Every size is a choice, shown with the icon of the saved layout style and the size's name.
 */
class LayoutSizeAdapter extends SingleChoiceAdapter {
	final KeyboardLayoutResize activity;

	LayoutSizeAdapter(KeyboardLayoutResize activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.layoutSizes.size();
	}

	@Override
	public int getType(int position) {
		return SingleChoice.TYPE_CHOICE;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutSizeOption option = (LayoutSizeOption) activity.layoutSizes.get(position);
		return buildRow(activity, activity.getSavedLayoutId(), option.label);
	}

	@Override
	public Object getItem(int position) {
		return activity.layoutSizes.get(position);
	}

	/**
	 * The row of a choice list in the kbd screens: an icon (none when icon is 0 or less) and a
	 * label, highlighted while selected.
	 */
	static View buildRow(Context context, int icon, CharSequence label) {
		TextView row = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setCompoundDrawablePadding(padding);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setText(label);
		if (icon > 0) {
			row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		}
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x3333b5e5));
		background.addState(new int[0], new ColorDrawable(0));
		row.setBackgroundDrawable(background);
		return row;
	}
}
