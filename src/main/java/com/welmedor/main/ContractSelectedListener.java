/*
 * Refills the contract spinner on each selection change. It lists CATALOG_CONTRACTS rows that
 * match both the contractor GUID held in the contractor field's tag and the selected organization,
 * with a fixed first item put in front.
 */
package com.welmedor.main;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ContractSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final OrderPrimaryActivity activity;
	private final SpinnerItem item;
	
	ContractSelectedListener(OrderPrimaryActivity activity, SpinnerItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a contractor tag there is nothing to filter by, so the spinner is left
		// unchanged.
		if (activity.contractorEdit.getTag() != null) {
			String org = ((SpinnerItem)activity.organizationSpinner.getSelectedItem()).getGuid();
			CatalogAdapter adapter = AppUtils2.createTableAdapter(activity,
					"CATALOG_CONTRACTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(activity.contractorEdit.getTag().toString()) + " AND A05=" + DatabaseUtils.sqlEscapeString(String.valueOf(org)));
			
			if (adapter != null) {
				String value;
				// The current contract is read before the adapter is replaced, so it can be
				// selected again afterwards.
				if (activity.contractSpinner.getSelectedItem() != null)
					value = ((SpinnerItem)activity.contractSpinner.getSelectedItem()).getGuid();
				else
					value = null;
				
				adapter.addFirst(item);
				activity.contractSpinner.setAdapter(adapter);
				// A count of 2 means the fixed first item plus exactly one contract, so that
				// contract is picked automatically. Otherwise the previous choice is restored by
				// its GUID.
				if (adapter.getCount() == 2)
					activity.contractSpinner.setSelection(1);
				else if (value != null)
					activity.contractSpinner.setSelection(adapter.indexOfGuid(value));
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

}
