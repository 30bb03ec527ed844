/*
 * Asks the user to confirm deleting all merchandising rows, showing a count, and hands the answer
 * to the activity's cancelDialogListener.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteAllMerchListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	ConfirmDeleteAllMerchListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The count is the length of checkBoxIds, so with five rows the question text is followed
		// by " (5)?".
		AppUtils2.showMessageDialog(v.getContext(),
				v.getContext().getString(StringRes.deleteAllQuestion) + " ("
						+ Integer.toString(activity.checkBoxIds.length) + ")?",
				activity.cancelDialogListener);
	}
}
