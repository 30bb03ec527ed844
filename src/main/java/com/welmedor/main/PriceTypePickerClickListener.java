/*
 * Shows a list dialog of every price type in the primary tab's price type spinner. The tapped
 * choice and the clicked row's GUID go to PriceTypeChoiceListener. Names and GUIDs are filled from
 * the same adapter positions, so a dialog index maps directly to its GUID.
 */
package com.welmedor.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.welmedor.custom.CatalogAdapter;

final class PriceTypePickerClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	PriceTypePickerClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The row GUID is copied to a string before the dialog opens, so the choice handler keeps
		// it even if the view's tag changes later.
		final String guid = v.getTag(TagKeys.tagGuid).toString();
		OrderPrimaryActivity parent = (OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1");
		Spinner priceTypeSpinner = (Spinner) parent.findViewById(IdRes.orderPriceTypeSpinner);
		CatalogAdapter adapter = (CatalogAdapter) priceTypeSpinner.getAdapter();
		final String[] items = new String[adapter.getCount()];
		final String[] priceTypeGuids = new String[adapter.getCount()];
		for ( int i=0; i<adapter.getCount(); i++ ) {
			items[i] = adapter.getItem(i).getName();
			priceTypeGuids[i] = adapter.getItem(i).getGuid();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle(v.getContext().getString(StringRes.choosePriceType));
		builder.setItems(items, new PriceTypeChoiceListener(this, priceTypeGuids, guid, v));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
