/*
 * Dialog button listener that leaves all state untouched when its button is pressed.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	NoOpDialogListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//NO-OP
	}
}
