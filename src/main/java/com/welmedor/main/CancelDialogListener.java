/*
 * Cancels the dialog for whichever button was pressed, so any cancel listener on the dialog runs
 * as well as the dismissal.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final OrderSecondaryActivity activity;
	
	CancelDialogListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
