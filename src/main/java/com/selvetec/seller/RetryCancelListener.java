/*
 * Backs out of the missing-media prompt used without cost accounting; it only calls the activity's
 * checkToggleButton.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnClickListener {

	final PhotoCheckDialogListener parent;

	RetryCancelListener(PhotoCheckDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.activity.checkToggleButton();
	}
}
