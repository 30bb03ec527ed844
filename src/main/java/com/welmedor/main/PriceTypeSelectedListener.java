/*
 * Records the GUID of the price type picked in the primary tab's spinner in activity.pendingValue
 * and does nothing else; later steps must read it from there.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class PriceTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final OrderPrimaryActivity activity;
	
	PriceTypeSelectedListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		SpinnerItem item = ((CatalogAdapter) activity.priceTypeSpinner.getAdapter()).getItem(position);
		activity.pendingValue = item.getGuid();
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {}
}
