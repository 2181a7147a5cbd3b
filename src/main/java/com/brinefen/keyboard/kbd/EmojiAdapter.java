/*
 * Feeds a list of EmojiOption objects to a SingleChoice list; every row is a choice built by
 * LayoutSizeAdapter.buildRow from the option's icon and name.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miriria.widget.SingleChoice;
import com.miriria.widget.SingleChoiceAdapter;

import java.util.List;

/**
 * Every emoji style is a choice, shown as its icon and name.
 */
class EmojiAdapter extends SingleChoiceAdapter {
	final Activity activity;
	/**
	 * A raw List; getView casts each item to EmojiOption, so an item of any other type fails with
	 * a ClassCastException when its row is built.
	 */
	final List options;

	EmojiAdapter(Activity activity, List options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public int getType(int position) {
		return SingleChoice.TYPE_CHOICE;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		EmojiOption option = (EmojiOption) options.get(position);
		return LayoutSizeAdapter.buildRow(activity, option.icon, option.label);
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}
}
