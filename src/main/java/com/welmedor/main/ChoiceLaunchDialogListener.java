/*
 * Starts the print or payment screen picked in an order row's action dialog, then closes the
 * dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class ChoiceLaunchDialogListener implements DialogInterface.OnClickListener {
	final RowLongClickListener host;
	private final Intent printIntent;
	private final Intent cashIntent;
	
	ChoiceLaunchDialogListener(RowLongClickListener longClickListener, Intent printIntent, Intent cashIntent) {
		host = longClickListener;
		this.printIntent = printIntent;
		this.cashIntent = cashIntent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		// id is the picked list position: 0 is the print entry and 1 the payment entry, matching
		// the order of the dialog's items.
		if (id == 0) {
			host.host.activity.startActivity(printIntent);
		}		
		if (id == 1) {
			host.host.activity.startActivity(cashIntent);
		}
		dialog.cancel();
	}
}
