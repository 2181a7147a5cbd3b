/*
 * Lets the user pick one of two emoji styles. It builds an option list from the kbd_emoji_values
 * and kbd_emoji_names arrays plus fixed icon ids, then finds the option whose id equals the saved
 * kbd_emoji_style preference. The list goes to a SingleChoice widget, and selection changes and
 * clicks are handled by EmojiChoiceListener and EmojiClickListener.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.miriria.widget.SingleChoice;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager extends Activity{

	SingleChoice emojiChoice;
	ImageView preview;
	int[] emojiIds;
	String[] emojiNames;
	final int[] emojiIcons = new int[]{2130839377,2130839378};
	List emojiOptions = new ArrayList();
	
	/**
	 * Reads only the first two entries of each resource array, so both arrays need at least two
	 * items; entry i of values, names and emojiIcons together form option i.
	 */
	void loadEmojiOptions() {
		emojiIds = this.getResources().getIntArray(R.array.kbd_emoji_values);
		emojiNames = this.getResources().getStringArray(R.array.kbd_emoji_names);
		EmojiOption build = new EmojiOption(this);
		build.id = emojiIds[0];
		build.label = emojiNames[0];
		build.icon = emojiIcons[0];
		EmojiOption build1 = new EmojiOption(this);
		build1.id = emojiIds[1];
		build1.label = emojiNames[1];
		build1.icon = emojiIcons[1];
		emojiOptions.add(build);
		emojiOptions.add(build1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kbd_emoji_manager);
		preview = (ImageView) findViewById(R.id.theme_demo_icon);
		// Must run before the matching loop below, which scans emojiOptions.
		loadEmojiOptions();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The style is stored as a string and parsed with Integer.decode, which also accepts hex
		// (0x) and leading-zero octal forms; the default "0" decodes to 0.
		String emojiId = prefs.getString("kbd_emoji_style", "0");
		int currentItem = -1;
		// With no matching id the loop ends with -1, and that value is still passed to setChoice
		// below.
		for(int i = 0; i < emojiOptions.size(); i++)
		{
			if( Integer.decode(emojiId).intValue() == ((EmojiOption)emojiOptions.get(i)).id )
			{
				currentItem = i;
				break;
			}
			
			currentItem = -1;
		}
		
		emojiChoice = (SingleChoice)findViewById(R.id.theme_choice);
		emojiChoice.setAdapter(new EmojiAdapter(this,emojiOptions));
		emojiChoice.setOnChoiceChangedListener(new EmojiChoiceListener(this,prefs));
		emojiChoice.setOnNormalClickedListener(new EmojiClickListener(this));
		emojiChoice.setChoice(currentItem);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
