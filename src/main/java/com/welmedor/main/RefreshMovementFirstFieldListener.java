/*
 * On click, opens the date-time dialog for the movement document's date field through the primary
 * activity's static helper.
 */
package com.welmedor.main;

import android.view.View;

final class RefreshMovementFirstFieldListener implements View.OnClickListener {

	final MovementPrimaryActivity activity;

	RefreshMovementFirstFieldListener(final MovementPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MovementPrimaryActivity.showDateTimeDialog(activity, activity.dateEdit);
	}
}
