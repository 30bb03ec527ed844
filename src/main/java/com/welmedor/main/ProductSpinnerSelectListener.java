/*
 * Spinner selection handler that copies the GUID of the chosen catalog item into the activity's
 * pendingGuid.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ProductSpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
	final BackProductPrimaryActivity activity;

	ProductSpinnerSelectListener(BackProductPrimaryActivity activity)
	{
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
        // The item is looked up by position in priceTypeSpinner's adapter rather than in the
        // parent that fired the event, so the two must share positions.
        CatalogAdapter adapter = (CatalogAdapter)activity.priceTypeSpinner.getAdapter();
        SpinnerItem item = adapter.getItem(position);
        activity.pendingGuid = item.getGuid();
	}

	/**
	 * Clearing the selection leaves pendingGuid as it was.
	 */
	public final void onNothingSelected(AdapterView<?> parent) {}
}
