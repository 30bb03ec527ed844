/*
 * Handles the save prompt on the movement primary screen itself. BUTTON1 saves with the current
 * isPost flag, BUTTON3 closes without saving, and BUTTON2 cancels the dialog.
 */
package com.welmedor.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

final class MovementPrimaryConfirmListener implements DialogInterface.OnClickListener {

	final MovementPrimaryActivity activity;

	MovementPrimaryConfirmListener(final MovementPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON1) {
			// Only a successful save sends the "refresh_tab" broadcast for the movement tab and
			// finishes; otherwise the screen stays open.
			if (activity.saveDocument(activity.isPost)) {
				final Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.movement);
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
		if (which == Dialog.BUTTON3) {
			activity.finish(); // just close the document
		}
		if (which == Dialog.BUTTON2) {
			dialog.cancel();
		}
	}
}
