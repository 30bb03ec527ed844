/*
 * Deletes the merchandising product rows whose GUIDs are in the activity's items list once the
 * dialog is confirmed. It then toggles selection mode and reloads the rows.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class DeleteMerchGuidsListener implements DialogInterface.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	DeleteMerchGuidsListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final Object[] selectedGuids = new Object[activity.items.size()];
		// The loop builds one placeholder per GUID. For three items it yields "(?,?,?)", because
		// the last step closes the parenthesis instead of adding a comma, and selectedGuids holds
		// the values in the same order.
		String selectedList = "(";
		for (int i = 0; i < activity.items.size(); i++) {
			selectedGuids[i] = activity.items.get(i);
			String nextValue = selectedList + "?";
			if (i + 1 == activity.items.size()) {
				nextValue += ")";
			} else {
				nextValue += ",";
			}
			selectedList = nextValue;
		}

		String sql = "DELETE FROM DOCUMENT_MERCH_PRODUCT WHERE GUID IN "
				+ selectedList;
		// The GUIDs are bound as arguments, not pasted into the SQL text.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql, selectedGuids);
		MerchandisingSecondaryActivity.toggleSelectionMode(activity);
		activity.loadRows();
	}
}
