/*
 * Asks the user to confirm deleting the checked movement rows, showing how many, and hands the
 * answer to deleteDialogListener.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteSelectedMovementListener implements View.OnClickListener {

	final MovementSecondaryActivity activity;

	ConfirmDeleteSelectedMovementListener(
			final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The count is the current size of itemList, the list of checked row GUIDs, so three
		// checked rows give " (3)?".
		AppUtils2.showMessageDialog(v.getContext(),
				v.getContext().getString(StringRes.deleteSelectedQuestion) + " ("
						+ Integer.toString(activity.itemList.size()) + ")?",
				activity.deleteDialogListener);
	}
}
