/*
 * Cursor adapter for the search result list that binds rows into the contact_entry_v3 layout and
 * replaces the default image binding with a status icon.
 */
package com.selvetec.seller;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

final class ContactCursorAdapter extends SimpleCursorAdapter {
	final seller_search search;
	
	public ContactCursorAdapter(seller_search search, final Context context,
			final Cursor cursor, final String[] from, final int[] to)	{
		
		super(context, R.layout.contact_entry_v3,	// row layout
				cursor,			// data cursor
				from,			// columns to display
				to);			// views that display those columns
		this.search = search;
	}


	@Override
	public final void setViewImage(ImageView image, final String status) {	
		image.setPadding(5, 5, 5, 5);
		// The bound column value picks one of four icons for "0" to "3"; any other value leaves
		// the image as it was, changing only the padding.
		if(status.equals("0")){
			image.setImageResource(R.drawable.etap_1_black);
		}
		if(status.equals("1")){
			image.setImageResource(R.drawable.etap_1_blue);
		}
		if(status.equals("2")){
			image.setImageResource(R.drawable.etap_1_white);
		}
		if(status.equals("3")){
			image.setImageResource(R.drawable.etap_1_red);
		}
	}
}
