/*
 * Opens the nomenclature picker without requiring a contractor. It clears requiresContractor and
 * passes the price type, the last picked item if any, and PARAMS holding the contractor and trade
 * point GUIDs. Either GUID may be null. Unlike the filtered variant, it sends no show_group or
 * contractor extras.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import com.welmedor.custom.SpinnerItem;

final class OpenNomenclatureListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	OpenNomenclatureListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.requiresContractor = false;
		final OrderPrimaryActivity parent = (OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1");
		Intent intent = new Intent( activity , NomenclatureActivity.class );
		intent.putExtra("parent", StringRes.tabOrder);
		intent.putExtra("priceTypeGUID", activity.priceTypeGuid);
		if ( activity.lastNomenclatureGuid!=null ) {
			intent.putExtra("lastNomenclatureGUID", activity.lastNomenclatureGuid);
		}
		SpinnerItem tempTradePointItem = (SpinnerItem) parent.tradePointSpinner.getSelectedItem();
		intent.putExtra("PARAMS", new String[] {
			(parent.contractorEdit.getTag()==null ? null : parent.contractorEdit.getTag().toString()),
			(tempTradePointItem==null ? null : tempTradePointItem.getGuid())
		} );
		// Uses the same request code 1 as the filtered variant, so both pickers return under one
		// code.
		activity.startActivityForResult( intent, 1 );
	}
}
