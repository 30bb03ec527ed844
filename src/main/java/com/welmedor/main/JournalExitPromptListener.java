/*
 * Shows the confirm dialog on click, with a JournalExitDialogListener that reaches the movement
 * activity through this listener's activity field.
 */
package com.welmedor.main;

import android.view.View;

final class JournalExitPromptListener implements View.OnClickListener {

	final MovementActivity activity;

	JournalExitPromptListener(final MovementActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		JournalExitDialogListener listener = new JournalExitDialogListener(this);
		AppUtils2.showConfirmDialog(v.getContext(), listener);
	}
}
