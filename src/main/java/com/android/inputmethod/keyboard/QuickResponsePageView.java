/*
 * Shows quick-response phrases in a ListView and sends the tapped phrase to the
 * KeyboardActionListener. Each entry may hold two parts joined by "--": the row displays the
 * second part and a tap sends the first. onFinishInflate creates the adapter, so setQRArray,
 * setPageType and replaceQRArray work only after inflation. setQRArray attaches the adapter, and
 * replaceQRArray, the QuickResponseContainer callback, refreshes it in place. Page type 0 also
 * gets a footer that hides the keyboard and opens the response settings screen.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.QuickResponseSettingsActivity;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import com.brinefen.keyboard.R;

public class QuickResponsePageView extends LinearLayout implements QuickResponseContainer.QRArrayListener{
	/**
	 * Receives the text of tapped rows; the footer click also casts it to LatinIME.
	 */
	KeyboardActionListener keyboardListener;
	ListView listView;
	QuickResponseAdapter adapter;
	int pageType;
	Context context;
	public QuickResponsePageView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public QuickResponsePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.qr_list);
		// The adapter starts with no items, so getCount returns 0 until an array is supplied.
		adapter = new QuickResponseAdapter();
	}
	public void setKeyboardActionListener(KeyboardActionListener row) {
		this.keyboardListener = row;
	}
	/**
	 * Setting the adapter again makes the list rebuild every row from the new array.
	 */
	public void setQRArray(String[] arr){
		adapter.items = arr;
		listView.setAdapter(adapter);
	}
	/**
	 * Every call with type 0 adds one more footer row to the list.
	 */
	public void setPageType(int type){
		this.pageType = type;
		// page type 0 gets the footer that opens the response editor
		if(pageType == 0){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE) ;  
			View footer = inflater.inflate(R.layout.quick_response_footer,  null , false);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is cast to LatinIME so the keyboard window can be hidden before
					// the settings screen opens.
					LatinIME ime = (LatinIME) keyboardListener;
			       	ime.requestHideSelf(0);
			       	EventTracker.logEvent(context, "Edit QUICK_RESPONSE");
			       	Intent intent = new Intent(context, QuickResponseSettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	                // Starting an activity from a non-Activity context, such as an input method
	                // service, requires NEW_TASK.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			       	context.startActivity(intent);
				}
			});
			((TextView)footer.findViewById(R.id.response)).setText(R.string.edit_response);
			listView.addFooterView(footer);
		}
	}
	public int getPageType(){
		return pageType;
	}
	
	final class QuickResponseAdapter extends BaseAdapter{
		String[] items;
		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int pos) {
			return items == null ? null : items[pos];
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int pos, View convertView, final ViewGroup parent) {
			QuickResponseViewHolder holder = null;
			if(convertView == null) {
	            holder = new QuickResponseViewHolder();
	            
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.quick_response_item, null, false);
	            holder.textView = (TextView)convertView.findViewById(R.id.response);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (QuickResponseViewHolder) convertView.getTag();
	        }
			// Example: "omw--On my way" splits into two parts and shows "On my way". "a--b--c"
			// splits into three parts and is shown whole. A null item shows empty text.
			final String item = (String) getItem(pos);
			String displayedText = item;
			if (item != null) {
				String[] split = item.split("--");
				if (split.length == 2) {
					displayedText = split[1];
				}
			}
			holder.textView.setText(displayedText);
			// The listener is replaced on every bind, so a recycled row always sends the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(keyboardListener != null){
						// Tapping "omw--On my way" sends "omw". Entries that do not split into
						// exactly two parts are sent unchanged.
						String text = item;
						if (item != null) {
							String split[] = item.split("--");
							if(split.length == 2){
								text = split[0];
							}
						}
						keyboardListener.onTextInput(text);
					}
				}
			});
			return convertView;
		}
	}
	
	final class QuickResponseViewHolder {
        TextView textView;
	}

	@Override
	public final void replaceQRArray(String[] qrArr) {
		if (qrArr != null) {
			adapter.items = qrArr;
			adapter.notifyDataSetChanged();
		}
	}
}
