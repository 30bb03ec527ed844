/*
 * Second button of the stop-work dialog. It clears seller_main.needsSync, which
 * StopWorkClickListener set when showing the dialog, and does nothing else.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class StopWorkConfirmListener implements DialogInterface.OnClickListener {

	final StopWorkClickListener parent;
	
	StopWorkConfirmListener(StopWorkClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		seller_main.needsSync = false;
		
	}
}
