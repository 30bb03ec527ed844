/*
 * Opens QuantityActivity for a tapped cell, copying its row GUID, column name, value, units and
 * item GUID from the view's tags. The answer returns under request code 2.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class QuantityOpenListener implements View.OnClickListener {
final BackProductSecondaryActivity activity;
QuantityOpenListener(BackProductSecondaryActivity mainActivity) {
	activity =mainActivity;
}
	@Override
	public final  void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(), QuantityActivity.class);
		// Every one of these five tags must be set on the view, because toString is called on
		// each.
		intent.putExtra("GUID", v.getTag(TagKeys.guid).toString());
		intent.putExtra("COLUMN_NAME", v.getTag(TagKeys.columnName).toString());
		intent.putExtra("COLUMN_VALUE", v.getTag(TagKeys.columnValue).toString());
		intent.putExtra("COLUMN_UNITS", v.getTag(TagKeys.columnUnits).toString());
		intent.putExtra("GUID_NOMENCLATURE", v.getTag(TagKeys.nomenclatureGuid).toString());
		activity.startActivityForResult(intent, 2);
	}

}
