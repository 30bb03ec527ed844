/*
 * Spinner adapter over NamedItems that keeps its own array in items. It overrides getCount and
 * getItem so that views, lookups and additions work on that array rather than on ArrayAdapter's
 * list. Rows are fresh black TextViews showing each label, and subclasses may replace items, as
 * the filter does.
 */
package com.selvetec.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public class ItemAdapter extends ArrayAdapter implements Filterable
{
	protected Context context;
	protected NamedItem[] items;
	
	public ItemAdapter(Context context, NamedItem[] items)
    {
		super(context, android.R.layout.simple_spinner_item, items);
		
		this.context = context;
		this.items = items;
	}
	
	// returns 0 when no item has the code
	public final int findIndexByCode(String value)
	{
		for(int a=0; a<items.length; a++)
		{
			if (items[a].getCode().equals(value))
				return a;
		}

		return 0;
	}
	
	/**
	 * Builds a new array one longer, with the item at index 0 and the old entries shifted by one;
	 * unlike add, it does not call notifyDataSetChanged.
	 */
	public final void prependItem(NamedItem item)
	{
		NamedItem[] newItems = new NamedItem[items.length + 1];
		
		newItems[0] = item;
		
		for(int a=0; a<items.length; a++)
		{
			newItems[a+1] = items[a];
		}
		
		this.items = newItems;
	}
	
	@Override
	public void add(Object object)
	{
		// Throws ClassCastException if the object is not a NamedItem.
		NamedItem item = (NamedItem) object;
		
		NamedItem[] newItems = new NamedItem[items.length + 1];
		
		for(int a=0; a<items.length; a++)
		{
			newItems[a] = items[a];
		}
		
		newItems[items.length] = item;
		
		this.items = newItems;
		// Needed so the view re-reads getCount and shows the appended entry.
		notifyDataSetChanged();
	}
	
	// returns 0 when no item has the label
	public final int findIndexByLabel(String value)
	{
		for(int a=0; a<items.length; a++)
		{
			if (items[a].getLabel().equals(value))
				return a;
		}

		return 0;
	}
	
	@Override
	public int getCount()
	{
		return items.length;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{	
        // Ignores convertView and builds a new row on each call.
        View v = new TextView(context);
        
        
	    TextView tv = (TextView)v;
        
    	
	    tv.setTextColor(0xFF000000);
	    tv.setPadding(8, 8, 8, 8);
    	
	    tv.setText(items[position].getLabel());
        
        
        return v;
	}
	
	@Override
	public Object getItem(int position)
	{
		return items[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = new TextView(context);
        
        
	    TextView tv = (TextView)v;
        
    	
	    tv.setTextColor(0xFF000000);
    	
	    tv.setText(items[position].getLabel());
        
        
        return v;
    }
}
