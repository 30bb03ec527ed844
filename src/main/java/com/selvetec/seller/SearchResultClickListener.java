/*
 * Result-list handler that opens the edit screen for the tapped client. It moves the adapter's
 * cursor to that row, takes the row's first column as the id, and passes the table name, the
 * headers and a fixed field list.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class SearchResultClickListener implements AdapterView.OnItemClickListener{ // listener for search results
	final seller_search search;
	
	SearchResultClickListener(seller_search search){
		this.search = search;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> ada, View v, int position,
			long id) {

		// The cast requires the list to be backed by ContactCursorAdapter; any other adapter
		// throws ClassCastException here.
		ContactCursorAdapter listAdapt = (ContactCursorAdapter) ada.getAdapter();
		final Cursor cursor = listAdapt.getCursor();
		
		cursor.moveToPosition(position);		// moves the cursor 

		// opens the selected client for editing
		Intent intent = new Intent(search.getApplicationContext(), seller_table_edit.class);

		intent.putExtra("fid", cursor.getInt(0));		
		intent.putExtra("table_name", "clients_tt");
		intent.putExtra("headers", search.headers);
		intent.putExtra("fields", new String[]{"fid", "tradenet_cod", "name", "adress_full", "comment", "cod", "latitude", "longitude"});
		search.startActivity(intent);
	}
}
