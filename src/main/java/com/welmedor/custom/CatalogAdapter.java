package com.welmedor.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Spinner adapter of catalog records (SpinnerItem: GUID and label). ListItems keep their colour.
 */
public class CatalogAdapter extends ArrayAdapter<SpinnerItem> {

	public CatalogAdapter(Context context, SpinnerItem[] items) {
		super(context, android.R.layout.simple_spinner_item, new ArrayList<SpinnerItem>(Arrays.asList(items)));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/** Position of the item with this GUID (case ignored), or -1. */
	public int indexOfGuid(String guid) {
		if (guid == null)
			return -1;
		for (int i = 0; i < getCount(); i++) {
			if (guid.equalsIgnoreCase(getItem(i).getGuid()))
				return i;
		}
		return -1;
	}

	/** Position of the item with this label, or -1. */
	public int getPositionByName(String name) {
		if (name == null)
			return -1;
		for (int i = 0; i < getCount(); i++) {
			if (name.equals(getItem(i).getName()))
				return i;
		}
		return -1;
	}

	/** Puts an item (e.g. "not selected") before all others. */
	public void addFirst(SpinnerItem item) {
		insert(item, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return colour(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return colour(position, super.getDropDownView(position, convertView, parent));
	}

	private View colour(int position, View view) {
		SpinnerItem item = getItem(position);
		if (view instanceof TextView && !(view.getTag() instanceof ColorStateList))
			view.setTag(((TextView) view).getTextColors());
		if (view instanceof TextView && item instanceof ListItem && ((ListItem) item).getColor() != 0)
			((TextView) view).setTextColor(((ListItem) item).getColor());
		else if (view instanceof TextView)
			((TextView) view).setTextColor((ColorStateList) view.getTag());
		return view;
	}
}
