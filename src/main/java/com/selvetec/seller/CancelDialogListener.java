/*
 * Cancels the dialog it was clicked in, so it needs a real dialog, never null.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	CancelDialogListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
