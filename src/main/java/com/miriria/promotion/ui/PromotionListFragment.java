/*
 * Fragment that shows promoted apps in a grid and opens an app's URL when its cell is tapped.
 * onCreate builds the adapter over an empty list, and onCreateView binds that adapter to the grid.
 * onViewCreated then swaps in the list from the "data" argument and refreshes the grid. The
 * adapter and the click listener always read the current promotionApps field, so both see the
 * replacement list.
 */
package com.miriria.promotion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.PromotionAppInfo;
import com.miriria.promotion.util.PromotionUtils;

import java.util.ArrayList;

public class PromotionListFragment extends Fragment{
	private static final String TAG = "a";
	private Activity activity;
	private LayoutInflater inflater;
	private PromotionAdapter adapter;
	private GridView gridView;
	private ArrayList<PromotionAppInfo> promotionApps;
    public int itemWidth = 96;
    public int itemHeight = 96;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		promotionApps = new ArrayList<PromotionAppInfo>();
		this.activity = getActivity();
		this.inflater = activity.getLayoutInflater();
		this.adapter = new PromotionAdapter();
        // Replaces the 96 defaults with the dimension resources, converted to whole pixels by
        // truncation.
        this.itemWidth = (int) getResources().getDimension(R.dimen.promotion_item_width);
        this.itemHeight = (int) getResources().getDimension(R.dimen.promotion_item_height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root element are not
		// resolved against the container.
		View rootView = inflater.inflate(R.layout.promotion_content_fragment, null);
		gridView = (GridView) rootView.findViewById(R.id.promotion_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes promotionApps directly, matching the adapter's order.
				PromotionAppInfo promotionAppInfo = promotionApps.get(position);
				PromotionUtils.openUrl(activity, promotionAppInfo.url);
			}
		});
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle data = getArguments();
		// Requires arguments holding an ArrayList of PromotionAppInfo under "data". Without
		// arguments this line throws, and a null value makes later getCount calls throw.
		promotionApps = (ArrayList<PromotionAppInfo>) data.getSerializable("data");
		adapter.notifyDataSetChanged();
	}

	final class PromotionAdapter extends BaseAdapter {
		@Override
		public final Object getItem(int position) {
			return promotionApps.get(position);
		}

		/**
		 * Every row reports id 0; the click handler relies on position instead.
		 */
		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final int getCount() {
			return promotionApps.size();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views looked up once, stored in the tag, then
			// fetched from the tag when the row is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.promotion_app_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.promotion_app_image);
				holder.title = (TextView) convertView.findViewById(R.id.promotion_app_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PromotionAppInfo appInfo = promotionApps.get(position);
			Log.d(TAG, "iconUrl:" + appInfo.getIconUrl());
			// The same default drawable shows while the icon loads and stays if the load fails.
			Glide.with(activity).load(appInfo.getIconUrl()).placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(holder.icon);
            holder.title.setText(appInfo.title);
			return convertView;
		}
	}
	
	final class ViewHolder{
		ImageView icon;
		TextView title;
	}
}
