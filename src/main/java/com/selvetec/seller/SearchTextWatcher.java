/*
 * Text watcher for the search box that runs a search after each edit, using the trimmed text.
 */
package com.selvetec.seller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	private final seller_search search;
	
	SearchTextWatcher(seller_search search){
		this.search = search;
	}
	
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
     
    // searches for the entered text; blank text only hides the view
    @Override
    public final void afterTextChanged(Editable s) {
     	// Trimming makes input of only spaces count as blank, so typing two spaces hides the
     	// empty-text view instead of searching for spaces.
     	if (s.toString().trim().length()>0)   {        		
    		seller_search.search(search, s.toString().trim()); // perform real search
    	} 
    	else   search.emptyText.setVisibility(View.GONE);
    }
}
