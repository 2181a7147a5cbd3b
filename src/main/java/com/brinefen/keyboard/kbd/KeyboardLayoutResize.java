/*
 * Lets the user choose a keyboard size scale from five fixed factors between 0.6 and 1.2. The
 * option exactly equal to the saved keyboard_layout_size float is preselected. The list is shown
 * in a SingleChoice through LayoutSizeAdapter, and changes go to LayoutSizeChoiceListener; both
 * receive this activity.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.miriria.widget.SingleChoice;

import java.util.ArrayList;

public class KeyboardLayoutResize extends Activity {

	SingleChoice layoutChoice;
	final int[] layoutIds = new int[] {2130839282,2130837557,2130837558,2130839381};
	ArrayList layoutSizes = new ArrayList();
	
	/**
	 * Uses the saved keyboard_layout_style_id, default 0, as an index into layoutIds, so the
	 * stored value must be 0 to 3 or the array access throws.
	 */
	int getSavedLayoutId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int styleId = prefs.getInt("keyboard_layout_style_id",0);
		return layoutIds[styleId];
	}
	
	/**
	 * Insertion order is list order, so index 2 is Normal at 1.0.
	 */
	void buildSizes() {
		LayoutSizeOption smallest = new LayoutSizeOption(this,0.6F,"Smallest");
		LayoutSizeOption small = new LayoutSizeOption(this,0.8F,"Small");
		LayoutSizeOption normal = new LayoutSizeOption(this,1.0F,"Normal");
		LayoutSizeOption large = new LayoutSizeOption(this,1.1F,"Large");
		LayoutSizeOption largest = new LayoutSizeOption(this,1.2F,"Largest");
		layoutSizes.add(smallest);
		layoutSizes.add(small);
		layoutSizes.add(normal);
		layoutSizes.add(large);
		layoutSizes.add(largest);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kbd_layout_resize);
		layoutChoice = (SingleChoice) findViewById(R.id.kbd_layout_resize_choice);
		buildSizes();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		float size = prefs.getFloat("keyboard_layout_size",1.0F);
		int currentItem = -1;
		for(int i = 0; i < layoutSizes.size(); i++)
		{
			// Exact float equality: a saved 1.0F matches Normal at index 2, while any value not
			// exactly one of the five leaves -1 and no choice is set.
			if( ((LayoutSizeOption)layoutSizes.get(i)).size == size )
			{
				currentItem = i;
				break;
			}
			currentItem = -1;
		}
		layoutChoice.setAdapter(new LayoutSizeAdapter(this));
		layoutChoice.setOnChoiceChangedListener(new LayoutSizeChoiceListener(this));
		if( currentItem != -1 )
		{
			layoutChoice.setCurrentChoice(currentItem);
		}
		
		// Sets the window to show the soft keyboard and toggles it on when the screen opens.
		InputMethodManager m = (InputMethodManager) getSystemService("input_method");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
