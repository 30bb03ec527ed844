/*
 * Opens QuantityActivity for one order row and waits for its result under request code 2. It
 * passes the row GUID, column name, value, units and nomenclature GUID, all taken from tags on the
 * clicked view.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class EditQuantityClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	EditQuantityClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intentQ = new Intent( activity.getApplicationContext(), QuantityActivity.class );
		// Every tag read here must be present on the view; a missing one fails at toString before
		// the screen opens.
		intentQ.putExtra("GUID", v.getTag(TagKeys.tagGuid).toString());
		intentQ.putExtra("COLUMN_NAME", v.getTag(TagKeys.tagColumnName).toString());
		intentQ.putExtra("COLUMN_VALUE", v.getTag(TagKeys.tagColumnValue).toString());
		intentQ.putExtra("COLUMN_UNITS", v.getTag(TagKeys.tagColumnUnits).toString());
		intentQ.putExtra("GUID_NOMENCLATURE", v.getTag(TagKeys.tagNomenclatureGuid).toString());
		activity.startActivityForResult(intentQ, 2);
	}
}
