/*
 * Asks the user to confirm deleting the checked merchandising rows, showing how many, and hands
 * the answer to returnConfirmListener.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteSelectedMerchListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	ConfirmDeleteSelectedMerchListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The count is the current size of items, the list of checked row GUIDs, so two checked
		// rows give " (2)?".
		AppUtils2.showMessageDialog(v.getContext(),
				v.getContext().getString(StringRes.deleteSelectedQuestion) + " ("
						+ Integer.toString(activity.items.size()) + ")?",
				activity.returnConfirmListener);
	}
}
