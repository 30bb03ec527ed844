/*
 * Backs out of the missing-media prompt used with cost accounting; like RetryCancelListener, it
 * only calls checkToggleButton.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class SkipCancelListener implements DialogInterface.OnClickListener {

	final PhotoCheckDialogListener parent;

	SkipCancelListener(PhotoCheckDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.activity.checkToggleButton();
	}
}
