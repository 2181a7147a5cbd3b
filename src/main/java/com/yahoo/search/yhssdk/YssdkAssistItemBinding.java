/*
 * Typed data-binding base for one search-assist row. It holds the row's add, label, container,
 * contact-icon and trending-icon views, plus two bound variables: the assist data and the
 * SearchActivity that handles clicks. The static inflate and bind overloads create or attach a
 * binding for the yssdk_assist_item layout, using DataBindingUtil's default component unless one
 * is given. The abstract setters are implemented by YssdkAssistItemBindingImpl.
 */
package com.yahoo.search.yhssdk;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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
	/**
	 * Both are read when bindings execute or a click arrives. Set them through setAssist and
	 * setHandler so that a rebind is scheduled.
	 */
	protected SearchAssistData assist;
	protected SearchActivity handler;

	public SearchAssistData getAssist() {
		return assist;
	}

	public SearchActivity getHandler() {
		return handler;
	}

	/**
	 * Stores the view references located by the subclass and passes the root to ViewDataBinding.
	 */
	protected YssdkAssistItemBinding(DataBindingComponent bindingComponent,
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

	/**
	 * Inflates the row for the given parent; with attachToRoot false, the parent only supplies
	 * layout params.
	 */
	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
		return (YssdkAssistItemBinding) DataBindingUtil.inflate(inflater,
				com.brinefen.keyboard.R.layout.yssdk_assist_item, root, attachToRoot,
				bindingComponent);
	}

	/**
	 * Inflates with no parent, so the row is not attached and gets no parent layout params.
	 */
	public static YssdkAssistItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	public static YssdkAssistItemBinding inflate(LayoutInflater inflater,
			DataBindingComponent bindingComponent) {
		return (YssdkAssistItemBinding) DataBindingUtil.inflate(inflater,
				com.brinefen.keyboard.R.layout.yssdk_assist_item, null, false, bindingComponent);
	}

	/**
	 * Attaches a binding to a row view that is already inflated instead of inflating a new one.
	 */
	public static YssdkAssistItemBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static YssdkAssistItemBinding bind(View view,
			DataBindingComponent bindingComponent) {
		return (YssdkAssistItemBinding) bind(bindingComponent, view, com.brinefen.keyboard.R.layout.yssdk_assist_item);
	}
}
