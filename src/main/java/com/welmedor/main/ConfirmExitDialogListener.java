/*
 * Acts on the exit confirmation. Negative cancels the dialog. Positive first saves the order tab
 * and stops if saving fails. Any other button, or a successful save, opens the journal screen with
 * activities above it cleared and finishes the order activity.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmExitDialogListener implements DialogInterface.OnClickListener {
	
	final ConfirmExitClickListener listener;
	
	ConfirmExitDialogListener(ConfirmExitClickListener listener) {
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
		else {
			Intent intent;
			if (id == DialogInterface.BUTTON_POSITIVE) {
				OrderPrimaryActivity tab = (OrderPrimaryActivity) listener.activity.getLocalActivityManager().getActivity("tag1");
				if (!tab.saveDocument(tab.documentStatus)) {
					dialog.cancel();
					return;
				}
			}
			intent = new Intent(listener.activity.getApplicationContext(), 
					JournalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			listener.activity.startActivity(intent);
			listener.activity.finish();
		}

	}
}
