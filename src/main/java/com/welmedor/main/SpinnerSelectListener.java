/*
 * Records the GUID of the chosen price type in the activity's secondaryGuid. The item is looked up
 * at pos in priceTypeSpinner's adapter rather than in parent. The result is therefore only right
 * when this listener is attached to that spinner.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
	final MerchandisingPrimaryActivity activity;
	
	SpinnerSelectListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity ) {
		activity = merchandisingPrimaryActivity;
	}
	
	@Override
	public final void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
	{
		SpinnerItem item = ((CatalogAdapter) activity.priceTypeSpinner.getAdapter()).getItem( pos );
		activity.secondaryGuid = item.getGuid();
	}
	
	/**
	 * secondaryGuid keeps its previous value when the selection is cleared.
	 */
	@Override
	public final void onNothingSelected( AdapterView<?> arg0 )
	{
	}
}
