/*
 * Starts the payment screen prepared for a debt row when an entry of the one-item action dialog is
 * picked, then closes the dialog; the position is not checked.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class DebtLaunchDialogListener implements DialogInterface.OnClickListener {
	final RowLongClickListener host;
	private final Intent intent;
	
	DebtLaunchDialogListener(RowLongClickListener longClickListener, Intent intent) {
		host = longClickListener;
		this.intent = intent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		host.host.activity.startActivity(intent);
		dialog.cancel();
	}
}
