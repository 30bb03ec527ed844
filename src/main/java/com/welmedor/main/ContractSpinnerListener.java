/*
 * Rebuilds the contract spinner from the catalog. The list is limited to the contractor stored in
 * the contractor field's tag and the organization chosen in the organization spinner. The fixed
 * placeholder item is put first, and the earlier choice is kept where possible.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ContractSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final MerchandisingPrimaryActivity activity;
	/**
	 * Placeholder entry that is prepended to every rebuilt contract list.
	 */
	private final SpinnerItem item;

	ContractSpinnerListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity, SpinnerItem curItem ) {
		activity = merchandisingPrimaryActivity;
		item = curItem;
	}

	@Override
	public final void onItemSelected( AdapterView arg0, View view, int position, long id )
	{
		// Without a contractor tag there is nothing to filter by, so the spinner is left as it is.
		if ( activity.contractorEdit.getTag() != null ) {
			SpinnerItem organItem = (SpinnerItem) activity.organizationSpinner.getSelectedItem();
			String guid = organItem.getGuid();
			// Contracts are matched on column A02 equal to the contractor tag and A05 equal to the
			// organization GUID. GUID becomes the item key and Name the label.
			CatalogAdapter contractAdapter = AppUtils2.createTableAdapter( activity, "CATALOG_CONTRACTS", "GUID", "Name",
					"A02='" + activity.contractorEdit.getTag().toString() + "' AND A05='" + guid + "'" );
			// A null adapter leaves the current spinner contents unchanged.
			if ( contractAdapter != null ) {
				String selectedValue = null;
				// The old selection is read before setAdapter replaces the items, since afterwards
				// it would be lost.
				if ( activity.contractSpinner.getSelectedItem() != null ) {
					SpinnerItem curItem = (SpinnerItem) activity.contractSpinner.getSelectedItem();
					selectedValue = curItem.getGuid();
				}
				
				contractAdapter.addFirst( item );
				activity.contractSpinner.setAdapter( contractAdapter );
				
				// A count of 2 means the placeholder plus exactly one contract, so that single
				// contract is picked at index 1. Otherwise the earlier GUID is looked up in the
				// new list.
				if ( contractAdapter.getCount() == 2 )
					activity.contractSpinner.setSelection( 1 );
				else if ( selectedValue != null )
					activity.contractSpinner.setSelection( contractAdapter.indexOfGuid( selectedValue ) );
			}
		}
	}
	
	@Override
	public final void onNothingSelected( AdapterView arg0 )
	{
	}
}
