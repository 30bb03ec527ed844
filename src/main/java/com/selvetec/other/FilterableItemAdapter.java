/*
 * Adapter over LocationItems that supports search. ItemFilter replaces items with a filtered
 * subset while allItems keeps the full array, and the optional ResultsListener is told after each
 * new result is shown. Drop-down rows use each item's color as their background, and closed-view
 * text is bold when that color is opaque green.
 */
package com.selvetec.other;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

public final class FilterableItemAdapter extends ItemAdapter implements Filterable
{
	ResultsListener listener;
	
	// unfiltered items
	LocationItem[] allItems;
	
	public FilterableItemAdapter(Context context, LocationItem[] items)
    {
		super(context, items);
		
		this.context = context;
		this.items = items;
		
		this.allItems = items;
	}
	
	public final void setListener(ResultsListener value)
	{
		listener = value;
	}
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{	
		View v = new TextView(context);
        
	    TextView tv = (TextView)v;
        	

	    tv.setTextColor(0xFF000000);
	    tv.setPadding(8, 8, 8, 8);
    	
	    tv.setText(items[position].getLabel());
	    
	    // The cast relies on items containing LocationItems, as the constructor and ItemFilter
	    // supply.
	    tv.setBackgroundColor(((LocationItem)items[position]).getColor());
        
        
        return v;
	}
	
	@Override
	public final Filter getFilter()
	{
		return new ItemFilter(this);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = new TextView(context);
        
        
	    TextView tv = (TextView)v;
        
    	
	    tv.setTextColor(0xFF000000);
    	
	    tv.setText(items[position].getLabel());

	    // green items are shown bold
	    if (((LocationItem)items[position]).getColor() == 0xFF00FF00)
	    	tv.setTypeface(null, Typeface.BOLD);
	    else
	    	tv.setTypeface(null, Typeface.NORMAL);
        
        return v;
    }
}
