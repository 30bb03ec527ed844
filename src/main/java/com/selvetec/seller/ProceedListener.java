/*
 * Confirm-dialog button that closes the visit through finishWork even though the photo check
 * reported missing media.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class ProceedListener implements DialogInterface.OnClickListener {

	final PhotoCheckDialogListener parent;

	ProceedListener(PhotoCheckDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		parent.activity.finishWork();
	}
}
