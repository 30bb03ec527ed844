/*
 * Handles the answer to the leave-to-journal prompt raised by JournalExitPromptListener. BUTTON2
 * keeps the user here, BUTTON1 saves the movement document first, and any other button leaves
 * without saving.
 */
package com.welmedor.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

final class JournalExitDialogListener implements DialogInterface.OnClickListener {

	final JournalExitPromptListener listener;

	JournalExitDialogListener(final JournalExitPromptListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON2) {
			dialog.cancel();
		} else {
			// A failed save cancels the dialog and returns, so the user stays on the unsaved
			// document.
			if (which == Dialog.BUTTON1) {
				MovementPrimaryActivity primaryActivity = (MovementPrimaryActivity) listener.activity
						.getLocalActivityManager().getActivity("tag1");
				if (!primaryActivity
						.saveDocument(primaryActivity.isPost)) {
					dialog.cancel();
					return;
				}
			}
			final Intent intent = new Intent(
					listener.activity.getApplicationContext(), JournalActivity.class);
			// CLEAR_TOP closes the activities above an existing JournalActivity in the task, so
			// the journal comes back on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			listener.activity.startActivity(intent);
			listener.activity.finish();
		}
	}
}
