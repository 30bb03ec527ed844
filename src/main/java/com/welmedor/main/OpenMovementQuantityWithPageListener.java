/*
 * Opens QuantityActivity for a movement cell under request code 2. Unlike the plain quantity
 * listener, it takes the units from the default currency and adds a page title.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenMovementQuantityWithPageListener implements View.OnClickListener {

	final MovementSecondaryActivity activity;

	OpenMovementQuantityWithPageListener(
			final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(v.getContext(), QuantityActivity.class);
		intent.putExtra("GUID", v.getTag(TagKeys.guid).toString());
		intent.putExtra("COLUMN_NAME", v.getTag(TagKeys.columnName).toString());
		intent.putExtra("COLUMN_VALUE", v.getTag(TagKeys.columnValue).toString());
		v.getContext();
		// The units come from AppUtils2.getDefaultCurrency instead of a tag, so only the GUID,
		// column name and column value tags must be set.
		intent.putExtra("COLUMN_UNITS", AppUtils2.getDefaultCurrency());
		intent.putExtra("pageName", v.getContext().getString(StringRes.quantityPageTitle));
		activity.startActivityForResult(intent, 2);
	}
}
