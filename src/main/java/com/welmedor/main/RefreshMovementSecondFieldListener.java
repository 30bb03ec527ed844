/*
 * On click, opens the date-time dialog for the movement document's delivery date field through the
 * primary activity's static helper.
 */
package com.welmedor.main;

import android.view.View;

final class RefreshMovementSecondFieldListener implements View.OnClickListener {

	final MovementPrimaryActivity activity;

	RefreshMovementSecondFieldListener(final MovementPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MovementPrimaryActivity.showDateTimeDialog(activity, activity.deliveryDateEdit);
	}
}
