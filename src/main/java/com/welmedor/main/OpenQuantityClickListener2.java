/*
 * Opens QuantityActivity for one row under request code 2, taking the GUID, column name and value
 * from the clicked view's tags. Unlike EditQuantityClickListener, it sends the activity's price
 * type name as COLUMN_UNITS, adds a page name and sends no nomenclature GUID.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenQuantityClickListener2 implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	OpenQuantityClickListener2(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(v.getContext(), QuantityActivity.class);
		intent.putExtra("GUID", v.getTag(TagKeys.tagGuid).toString());
		intent.putExtra("COLUMN_NAME", v.getTag(TagKeys.tagColumnName).toString());
		intent.putExtra("COLUMN_VALUE", v.getTag(TagKeys.tagColumnValue).toString());
		intent.putExtra("COLUMN_UNITS", activity.priceTypeName);
		intent.putExtra("pageName", v.getContext().getString(StringRes.quantityPageName));
		activity.startActivityForResult(intent, 2);
	}
}
