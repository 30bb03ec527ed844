/*
 * Remembers the chosen storage. The item at the selected position is read from the spinner's
 * CatalogAdapter and, if it has a GUID, saved as the LAST_STORAGE setting, the key
 * NomenclatureLoadTask also reads.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class StorageSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final OrderPrimaryActivity activity;
	
	StorageSelectedListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		SpinnerItem item = ((CatalogAdapter)activity.storageSpinner.getAdapter()).getItem(position);
		
		if (item != null && item.getGuid() != null)
			AppUtils2.setStringSetting(activity, "LAST_STORAGE", item.getGuid());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

}
