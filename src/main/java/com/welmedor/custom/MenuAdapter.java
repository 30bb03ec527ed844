package com.welmedor.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items of the start-screen grid. itemIds holds each item's string id: it gives the label, and the
 * click listener dispatches on it.
 */
public class MenuAdapter extends BaseAdapter {
	private final Context context;
	public final int[] itemIds;
	private final int[] iconIds;

	public MenuAdapter(Context context, int[] itemIds, int[] iconIds) {
		this.context = context;
		this.itemIds = itemIds;
		this.iconIds = iconIds;
	}

	@Override
	public int getCount() {
		return itemIds.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(itemIds[position]);
	}

	@Override
	public long getItemId(int position) {
		return itemIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
		view.setText(context.getString(itemIds[position]));
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[position], 0, 0);
		return view;
	}
}
