/*
 * When a trade net is picked, narrows the location spinner to that net by filtering its adapter
 * with the net's code, then refreshes the toggle background.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;

import com.selvetec.other.FilterableItemAdapter;
import com.selvetec.other.NamedItem;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final seller_zayavka_v2 activity;
	
	ItemSelectedListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	Object spinnerValue = parent.getItemAtPosition(position);
    	
    	// An item that is not a NamedItem, or a missing location adapter, changes nothing; the
    	// adapter must be a FilterableItemAdapter or the cast fails.
    	if(spinnerValue != null && spinnerValue instanceof NamedItem && activity.ttSpinner.getAdapter() != null) {
    		String tradeNet = ((NamedItem)spinnerValue).getCode();
    		((FilterableItemAdapter)activity.ttSpinner.getAdapter()).getFilter().filter(tradeNet);
    		seller_zayavka_v2.updateToggleBackground(activity);
    	}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
		//NO-OP
	}

}
