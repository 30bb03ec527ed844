/*
 * Opens QuantityActivity for one merchandising table cell under request code 2. It copies the row
 * GUID, column name, value, units and nomenclature GUID from the clicked view's keyed tags.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenQuantityListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	OpenQuantityListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity.getApplicationContext(),
				QuantityActivity.class);
		// All five tags must be set on the view, because toString is called on each one.
		intent.putExtra("GUID", v.getTag(TagKeys.guid).toString());
		intent.putExtra("COLUMN_NAME", v.getTag(TagKeys.columnName).toString());
		intent.putExtra("COLUMN_VALUE", v.getTag(TagKeys.columnValue).toString());
		intent.putExtra("COLUMN_UNITS", v.getTag(TagKeys.columnUnits).toString());
		intent.putExtra("GUID_NOMENCLATURE", v.getTag(TagKeys.nomenclatureGuid).toString());
		activity.startActivityForResult(intent, 2);
	}
}
