/*
 * Runs as a dialog button handler on the movement secondary activity. It reads that activity's
 * itemList and then calls its toggleSelectionMode and populateTable.
 */
package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Deletes every movement product row whose GUID is in itemList, then clears the checks and refills
 * the table.
 */
final class DeleteMovementSelectedListener implements DialogInterface.OnClickListener {

	final MovementSecondaryActivity activity;

	DeleteMovementSelectedListener(final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final Object[] selectedGuids = new Object[activity.itemList.size()];
		// The placeholder string grows by one "?" per item with commas between, and is closed
		// after the last one. Two GUIDs give "(?,?)", matched by a two-element argument array.
		String selectedList = "(";
		for (int i = 0; i < activity.itemList.size(); i++) {
			selectedGuids[i] = activity.itemList.get(i);
			String nextValue = selectedList + "?";
			if (i + 1 == activity.itemList.size()) {
				nextValue += ")";
			} else {
				nextValue += ",";
			}
			selectedList = nextValue;
		}

		String sql = "DELETE FROM DOCUMENT_MOVEMENT_PRODUCT WHERE GUID IN "
				+ selectedList;
		// The values are bound through execSQL arguments, so GUID text never enters the SQL
		// string.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql, selectedGuids);
		// Toggling comes after the delete and before populateTable, so the table is rebuilt
		// without the deleted rows.
		MovementSecondaryActivity.toggleSelectionMode(activity);
		activity.populateTable();
	}
}
