/*
 * Spinner adapter over plain strings that marks each entry's state by color in the drop-down list.
 * Entries also present in checkedItems get a green background and a check mark, entries containing
 * "911" get a yellow one, and the rest get white. The closed spinner shows the selected string in
 * a new black TextView.
 */
package com.selvetec.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.Arrays;

public final class ColoredSpinnerAdapter extends ArrayAdapter
{
	String[] checkedItems;
	
	public ColoredSpinnerAdapter(Context context, String[] items, String[] checkedItems)
    {
		super(context, android.R.layout.simple_spinner_item, items);
        
        this.checkedItems = checkedItems;
	}
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{	
        View v = super.getDropDownView(position, convertView, parent);
        
        if (v != null)
        {
	        if (v instanceof TextView)
	        	((TextView) v).setTextColor(0xFF000000);
	        
	        if (v instanceof android.widget.CheckedTextView)
        		((android.widget.CheckedTextView) v).setTextColor(0xFF000000);
	        
	        // checked items are shown green, "911" items yellow
	        if (Arrays.asList(checkedItems).indexOf(getItem(position)) >= 0)
	        {
	        	if (v instanceof android.widget.CheckedTextView)
	        		((android.widget.CheckedTextView) v).setText(((String) getItem(position)) + " \u2713"); // "\u2713" is the check mark
	        	
	        	v.setBackgroundColor(0xFF00FF00);
	        }
	        else if (((String) getItem(position)).contains("911"))
	        	v.setBackgroundColor(0xFFFFFF00);
	        else
		        v.setBackgroundColor(0xFFFFFFFF);
        }
        
        return v;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = new TextView(parent.getContext());
		
		tv.setTextColor(0xFF000000);
		tv.setText(((String) getItem(position)).toString());
		
		return tv;
    }
}
