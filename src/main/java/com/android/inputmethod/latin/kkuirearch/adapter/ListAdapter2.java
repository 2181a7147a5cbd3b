/*
 * Base for the list adapters here: it holds the data list, context and inflater, reports zero rows
 * for a null or empty list, uses the position as the item id and sends each getView call to the
 * subclass's createView.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter2<T> extends BaseAdapter
{

	public List<T> items;
	/**
	 * Scratch list for subclasses that group several items per row; ThemeAdapter clears and
	 * refills it on each getItem call.
	 */
	public List<T> rowItems = new ArrayList<>();
	public LayoutInflater inflater;
	public Context context;

	public ListAdapter2(Context context, List<T> items)
	{
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items == null || items.isEmpty() ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
