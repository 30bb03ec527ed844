/*
 * Spinner adapter for any objects that shows each one as its toString() in black, padded text;
 * only the drop-down row is customized.
 */
package com.selvetec.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class ObjectSpinnerAdapter extends ArrayAdapter
{
	public ObjectSpinnerAdapter(Context context, Object[] items)
    {
		super(context, android.R.layout.simple_spinner_item, items);
	}
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{	
        View v = convertView;
        
        // A recycled view is reused, and the cast below relies on it being a TextView, as this
        // method returns.
        if (v == null)
        	v = new TextView(parent.getContext());
        
        
	    TextView tv = (TextView)v;
        	

	    tv.setTextColor(0xFF000000);
	    tv.setPadding(8, 8, 8, 8);
    	
	    tv.setText(getItem(position).toString());
	        
        return v;
	}
}
