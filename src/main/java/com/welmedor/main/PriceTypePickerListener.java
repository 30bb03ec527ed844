/*
 * Shows a list dialog of the price types held by the primary tab's spinner. The chosen one,
 * together with the clicked row's GUID, goes to PriceTypeSelectListener.
 */
package com.welmedor.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.welmedor.custom.CatalogAdapter;

final class PriceTypePickerListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	PriceTypePickerListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The row GUID is read before the dialog opens and travels with the select listener.
		final String rowGUID = v.getTag(TagKeys.guid).toString();
		// The parent is the MerchandisingActivity whose "tag1" tab is the MerchandisingPrimaryActivity
		// holding the price type spinner, with a CatalogAdapter on it.
		final Spinner spinner = (Spinner) ((MerchandisingPrimaryActivity) ((MerchandisingActivity) activity
				.getParent()).getLocalActivityManager()
				.getActivity("tag1")).findViewById(IdRes.spinnerPriceType);
		final CatalogAdapter adapter = (CatalogAdapter) spinner.getAdapter();
		// The two arrays run in parallel: a dialog item index i shows priceTypeNames[i] and stands
		// for priceTypeCodes[i], the price type GUID.
		final String[] priceTypeNames = new String[adapter.getCount()];
		final String[] priceTypeCodes = new String[adapter.getCount()];
		for (int i = 0; i < adapter.getCount(); i++) {
			priceTypeNames[i] = adapter.getItem(i).getName();
			priceTypeCodes[i] = adapter.getItem(i).getGuid();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				v.getContext());
		builder.setTitle(v.getContext().getString(StringRes.priceTypeDialogTitle));
		// The GUID array, not the display names, goes to the select listener, which holds it as
		// names.
		builder.setItems(priceTypeNames, new PriceTypeSelectListener(this,
				priceTypeCodes, rowGUID, v));
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
