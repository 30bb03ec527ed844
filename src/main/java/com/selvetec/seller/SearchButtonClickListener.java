/*
 * Button handler that opens the search screen with the table screen's query, headers and database
 * name as extras.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener{ 
	final seller_table table;
	
	SearchButtonClickListener(seller_table table){
		this.table = table;
	}
	
	@Override
    public final void onClick(View v) {
		Intent startSearch = new Intent (table.getApplicationContext(), seller_search.class);
		// The values are read from the table screen at click time, not when the listener is built.
		startSearch.putExtra("query", table.query); 
		startSearch.putExtra("headers", table.headers);
		startSearch.putExtra("dbname", table.dbName);
		table.startActivity(startSearch);
    }
}
