/*
 * Deletes every merchandising product row of the open document once the dialog is confirmed. It
 * then toggles selection mode and reloads the rows.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class DeleteMerchByDocListener implements DialogInterface.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	DeleteMerchByDocListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The document GUID lives on the primary tab, which is reached through the parent tab
		// host's "tag1" activity. The casts throw if this activity is hosted anywhere else.
		final String documentGUID = ((MerchandisingPrimaryActivity) ((MerchandisingActivity) activity
				.getParent()).getLocalActivityManager().getActivity("tag1")).documentGuid;
		final String sql = "DELETE FROM DOCUMENT_MERCH_PRODUCT WHERE DocID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { documentGUID });
		// Toggling happens after the delete and before loadRows, so the rebuilt table no longer
		// contains the deleted rows.
		MerchandisingSecondaryActivity.toggleSelectionMode(activity);
		activity.loadRows();
	}

}
