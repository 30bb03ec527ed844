/*
 * Cursor adapter for the search list that replaces image binding: the text of the mapped status
 * column selects one of four drawables for "0" to "3".
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

final class StatusImageAdapter extends SimpleCursorAdapter {
	final agent_ub_search activity;
	
	public StatusImageAdapter(final agent_ub_search parentActivity, Context context,
			int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		activity = parentActivity;
	}
	
	@Override
	public final void setViewImage(final ImageView imageView, final String status) {							
		imageView.setPadding(5, 5, 5, 5);
		// Padding is set on every bind. Any value other than "0" to "3", including an empty
		// string, leaves the view's current image unchanged, and a null status throws on equals.
		if (status.equals("0")) imageView.setImageResource(R.drawable.etap_1_black);
		if (status.equals("1")) imageView.setImageResource(R.drawable.etap_1_blue);
		if (status.equals("2")) imageView.setImageResource(R.drawable.etap_1_white);
		if (status.equals("3")) imageView.setImageResource(R.drawable.etap_1_red);
	}
}
