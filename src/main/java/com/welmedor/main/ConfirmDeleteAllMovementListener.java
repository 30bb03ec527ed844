/*
 * Asks the user to confirm deleting all movement rows, showing a count, and hands the answer to
 * the activity's confirmDialogListener.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteAllMovementListener implements View.OnClickListener {

	final MovementSecondaryActivity activity;

	ConfirmDeleteAllMovementListener(
			final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The count is the length of checkBoxIds, so with four rows the question text is followed
		// by " (4)?".
		AppUtils2.showMessageDialog(v.getContext(),
				v.getContext().getString(StringRes.deleteAllQuestion) + " ("
						+ Integer.toString(activity.checkBoxIds.length) + ")?",
				activity.confirmDialogListener);
	}
}
