package com.yahoo.search.yhssdk;

import android.databinding.ViewDataBinding;
import android.databinding.d;
import android.databinding.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.ui.view.SearchActivity;

public abstract class YssdkAssistItemBinding extends ViewDataBinding {

	public final TextView yssdkAdd;
	public final TextView yssdkAssistLabel;
	public final LinearLayout yssdkAssistLl;
	public final ImageView yssdkContactIcon;
	public final TextView yssdkTrendingIcon;
	protected SearchAssistData assist;
	protected SearchActivity handler;

	public SearchAssistData getAssist() {
		return assist;
	}

	public SearchActivity getHandler() {
		return handler;
	}

	protected YssdkAssistItemBinding(d bindingComponent,
			View root_, TextView yssdkAdd, TextView yssdkAssistLabel, LinearLayout yssdkAssistLl,
			ImageView yssdkContactIcon, TextView yssdkTrendingIcon) {
		super(bindingComponent, root_);
		this.yssdkAdd = yssdkAdd;
		this.yssdkAssistLabel = yssdkAssistLabel;
		this.yssdkAssistLl = yssdkAssistLl;
		this.yssdkContactIcon = yssdkContactIcon;
		this.yssdkTrendingIcon = yssdkTrendingIcon;
	}

	public abstract void setAssist(SearchAssistData assist);

	public abstract void setHandler(SearchActivity handler);

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, e.a());
	}

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot, d bindingComponent) {
		return (YssdkAssistItemBinding) e.a(inflater,
				com.brinefen.keyboard.R.layout.yssdk_assist_item, root, attachToRoot,
				bindingComponent);
	}

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, e.a());
	}

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			d bindingComponent) {
		return (YssdkAssistItemBinding) e.a(inflater,
				com.brinefen.keyboard.R.layout.yssdk_assist_item, null, false, bindingComponent);
	}

	public static YssdkAssistItemBinding bind(View view) {
		return bind(view, e.a());
	}

	public static YssdkAssistItemBinding bind(View view,
			d bindingComponent) {
		return (YssdkAssistItemBinding) e.a(bindingComponent, view, com.brinefen.keyboard.R.layout.yssdk_assist_item);
	}
}
