/*
 * Lets the user pick one of four keyboard layout styles, each with an id from 0 to 3, an icon id
 * and a label string. The option whose id equals the saved keyboard_layout_style_id is preselected
 * in a SingleChoice, and the soft keyboard is shown when the screen opens.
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

public class KeyboardLayoutSettings extends Activity {

	SingleChoice layoutChoice;
	ArrayList layouts = new ArrayList();
	final int[] layoutIcons = new int[]{2130839282,2130837557,2130837558,2130839381};
	final int[] layoutLabels = new int[]{R.string.kbd_layout_0,R.string.kbd_layout_1,R.string.kbd_layout_2,R.string.kbd_layout_3};
	
	/**
	 * Each id equals its array index, so a saved style id also works as an index into the same
	 * icon table, as KeyboardLayoutResize.getSavedLayoutId uses it.
	 */
	void buildLayouts() {
		layouts.add(new LayoutStyleOption(this,0,layoutIcons[0],layoutLabels[0]));
		layouts.add(new LayoutStyleOption(this,1,layoutIcons[1],layoutLabels[1]));
		layouts.add(new LayoutStyleOption(this,2,layoutIcons[2],layoutLabels[2]));
		layouts.add(new LayoutStyleOption(this,3,layoutIcons[3],layoutLabels[3]));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kbd_layout_settings);
		layoutChoice = (SingleChoice) findViewById(R.id.kbd_layout_choice);
		// The listener is attached before the adapter and the preselection, so it is already in
		// place when setCurrentChoice runs.
		layoutChoice.setOnChoiceChangedListener(new LayoutStyleChoiceListener(this));
		buildLayouts();
		layoutChoice.setAdapter(new LayoutStyleAdapter(this));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Default 0 selects the first layout when nothing is stored.
		int id = prefs.getInt("keyboard_layout_style_id",0);
		int currentLayout = -1;
		for(int i = 0; i < layouts.size(); i++)
		{
			if( ((LayoutStyleOption)layouts.get(i)).id == id )
			{
				currentLayout = i;
				break;
			}
			currentLayout = -1;
		}
		if( currentLayout != -1 )
		{
			layoutChoice.setCurrentChoice(currentLayout);
		}
		
		InputMethodManager m = (InputMethodManager) getSystemService("input_method");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
