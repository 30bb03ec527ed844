package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Deletes every product row of the open movement document, whatever is checked.
 */
final class DeleteMovementByDocListener implements DialogInterface.OnClickListener {

	final MovementSecondaryActivity activity;

	DeleteMovementByDocListener(final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The parent must be a MovementActivity whose "tag1" tab hosts a MovementPrimaryActivity,
		// or the casts throw.
		final String documentGUID = ((MovementPrimaryActivity) ((MovementActivity) activity
				.getParent()).getLocalActivityManager().getActivity("tag1")).documentGuid;
		final String sql = "DELETE FROM DOCUMENT_MOVEMENT_PRODUCT WHERE DocID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { documentGUID });
		MovementSecondaryActivity.toggleSelectionMode(activity);
		activity.populateTable();
	}

}
