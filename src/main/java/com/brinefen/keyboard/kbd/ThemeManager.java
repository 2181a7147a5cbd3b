/*
 * Shows keyboard themes in two SingleChoice lists: five built-in options from resource arrays, and
 * custom themes read from the custom_theme_defines XML. In each list it preselects the option
 * whose id equals the saved keyboard_theme_id. showPreview and showCustomList switch between the
 * preview image and the custom list. Choice and click handling sits in listener classes that get
 * this activity and the preferences. A receiver for the GO_THEME_CHANGED broadcast is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.inputmethod.latin.utils.ErrorLog;
import com.miriria.widget.SingleChoice;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ThemeManager extends Activity
{

	SingleChoice themeChoice;
	SingleChoice customChoice;	
	ImageView preview;
	int[] themeIds;
	String[] themeNames;
	CustomThemeAdapter customAdapter;
	final int[] themeIcons = new int[]{2130839430,2130839431,2130839429,2130839376};
	List themes = new ArrayList();
	List customThemes = new ArrayList();
	
	/**
	 * Created along with the field, so it is non-null for both registerReceiver in onCreate and
	 * unregisterReceiver in onDestroy.
	 */
	BroadcastReceiver themeReceiver = new ThemeChangeReceiver(this);
	
	/**
	 * Does nothing until onCreate has built customAdapter. It refreshes the adapter, selects the
	 * custom theme matching the saved id and shows the custom list; with no match, the selection
	 * and visibility stay as they are.
	 */
	void restoreSelection() {
		if( customAdapter == null ) return;
		customAdapter.refresh();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String themeId = prefs.getString("keyboard_theme_id",getString(R.string.default_keyboard_theme_id));
		int currentItem = -1;
		for(int i = 0; i < customThemes.size(); i++)
		{
			if( Integer.decode(themeId).intValue() == ((ThemeOption)customThemes.get(i)).id )
			{
				currentItem = i;
				break;
			}
			
			currentItem = -1;
		}
		if( currentItem != -1 )
		{
			customChoice.setChoice(currentItem);
			showCustomList();
		}
	}
	
	/**
	 * Any exception from getPackageInfo, including NameNotFoundException for an absent package,
	 * gives false.
	 */
	boolean isPackageInstalled(Context _this,String pkg) {   
	    PackageManager pm = _this.getPackageManager();    
	    try {   
	        pm.getPackageInfo(pkg,0);    
	    } catch (Exception e) {    
	    	return false;
	    }
	    return true;
	}        
	
	void refreshThemes()
	{
		themeChoice.refresh();
	}
	
	void refreshCustomThemes()
	{
		if( customChoice == null ) return;
		customChoice.refresh();
	}
	
	void showCustomList() {
		if( customChoice == null || preview == null ) return;
		// 8 and 0 are View.GONE and View.VISIBLE, so the preview leaves the layout and the list
		// appears; both views exist only after onCreate, hence the null guard.
		preview.setVisibility(8);
		customChoice.setVisibility(0);
	}
	
	void showPreview() {
		if( customChoice == null || preview == null ) return;
		customChoice.setVisibility(8);
		preview.setVisibility(0);
	}
	
	/**
	 * The list order is t1, t3, t2, t4, t5, not the array order, so a list index is not a
	 * resource-array index. t5 has id -1, icon -1 and the fifth name, so the names array needs
	 * five entries and the values array four. XML themes are then added to customThemes, not to
	 * themes.
	 */
	void loadThemes() {
		themeIds = this.getResources().getIntArray(R.array.kbd_theme_values);
		themeNames = this.getResources().getStringArray(R.array.kbd_theme_names);
		ThemeOption t1 = new ThemeOption(this);
		t1.id = themeIds[0];
		t1.label = themeNames[0];
		t1.icon = themeIcons[0];
		ThemeOption t2 = new ThemeOption(this);
		t2.id = themeIds[1];
		t2.label = themeNames[1];
		t2.icon = themeIcons[1];
		t2.custom = true;
		ThemeOption t3 = new ThemeOption(this);
		t3.id = themeIds[2];
		t3.label = themeNames[2];
		t3.icon = themeIcons[2];
		ThemeOption t4 = new ThemeOption(this);
		t4.id = themeIds[3];
		t4.label = themeNames[3];
		t4.icon = themeIcons[3];
		t4.custom = true;
		ThemeOption t5 = new ThemeOption(this);
		t5.id = -1;
		t5.label = themeNames[4];
		t5.icon = -1;
		t5.custom = true;
		
		themes.add(t1);
		themes.add(t3);
		themes.add(t2);
		themes.add(t4);
		themes.add(t5);
		
		loadXmlThemes();
	}
	
	/**
	 * Walks the parser events and builds one ThemeOption per theme start tag. Attributes are read
	 * by position 0 to 3 as id, package, label and icon name, so their order in the XML matters.
	 * The icon name is resolved as a drawable in this package, and getIdentifier gives 0 if it is
	 * absent. A parse or number error stops the walk but keeps themes already added; it is written
	 * to ErrorLog, and the parser is closed in every case.
	 */
	void loadXmlThemes()
	{
		XmlResourceParser parser = getResources().getXml(R.xml.custom_theme_defines);
		try {
			String id,pkg,label,icon;
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT )
			{
				if( parser.getEventType() == XmlPullParser.START_TAG && "theme".equals(parser.getName()) )
				{
					id = parser.getAttributeValue(0);
					pkg = parser.getAttributeValue(1);
					label = parser.getAttributeValue(2);
					icon = parser.getAttributeValue(3);
					ThemeOption t = new ThemeOption(this);
					t.id = Integer.parseInt(id);
					t.packageName = pkg;
					t.label = label;
					t.icon = this.getResources().getIdentifier(icon, "drawable", getPackageName());
					customThemes.add(t);
				}
				parser.next();
			}
		} catch (Exception e) {
			ErrorLog.write(Log.getStackTraceString(e),true);
		} finally {
			parser.close();
		}
	}

	/**
	 * The dialog holds one EditText, and its button is handled by ThemeDialogOkListener. After
	 * show, it asks the input method to show the keyboard for the field and then toggles soft
	 * input.
	 */
	void showInputDialog() {
		AlertDialog d;
		EditText b;
		d = new AlertDialog.Builder(this)
		.setNegativeButton("OK", new ThemeDialogOkListener(this)).create();
		b = new EditText(this);
		d.setMessage(getString(R.string.kbd_bg_input_path));
		d.setView(b);
		d.show();
		InputMethodManager _imm = (InputMethodManager) b.getContext().getSystemService("input_method");
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		_imm.showSoftInput(b,0);
		_imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kbd_theme_manager);
		preview = (ImageView) findViewById(R.id.theme_demo_icon);
		loadThemes();
		
		//Load current themes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Integer.decode in the loops below throws NumberFormatException if the stored id is not a
		// number.
		String themeId = prefs.getString("keyboard_theme_id",getString(R.string.default_keyboard_theme_id));
		int currentItem = -1;
		for(int i = 0; i < themes.size(); i++)
		{
			if( Integer.decode(themeId).intValue() == ((ThemeOption)themes.get(i)).id )
			{
				currentItem = i;
				break;
			}
			
			currentItem = -1;
		}
		
		themeChoice = (SingleChoice)findViewById(R.id.theme_choice);
		themeChoice.setAdapter(new ThemeAdapter(this,themes));
		themeChoice.setOnChoiceChangedListener(new ThemeChoiceListener(this,prefs));
		
		themeChoice.setOnNormalClickedListener(new ThemeClickListener(this));
		// Called even with -1, which is the case when the saved id is not a built-in theme.
		themeChoice.setChoice(currentItem);
		            
		// The same saved id is looked up among custom themes; a match here also reveals the custom
		// list below.
		int currentItem2 = -1;
		for(int i = 0; i < customThemes.size(); i++)
		{
			if( Integer.decode(themeId).intValue() == ((ThemeOption)customThemes.get(i)).id )
			{
				currentItem2 = i;
				break;
			}
			
			currentItem2 = -1;
		}
		customChoice = (SingleChoice)findViewById(R.id.custom_theme_choice);
		customAdapter = new CustomThemeAdapter(this);
		customChoice.setAdapter(customAdapter);
		customChoice.setOnNormalClickedListener(new CustomThemeClickListener(this));
		customChoice.setOnChoiceChangedListener(new CustomThemeChoiceListener(this,prefs));
		customChoice.setChoice(currentItem2);
		
		if( currentItem2 != -1 )
		{
			showCustomList();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinefen.keyboard.GO_THEME_CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver is active for the whole
		// life of the screen, not just while it is in the foreground.
		registerReceiver(themeReceiver,filter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( themeReceiver != null )
			unregisterReceiver(themeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch(item.getItemId())
		{
		// The menu_reset item opens the path-entry dialog; any other item goes to the superclass.
		case R.id.menu_reset:
			showInputDialog();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
