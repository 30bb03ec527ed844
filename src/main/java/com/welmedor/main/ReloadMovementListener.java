/*
 * Toggles the movement secondary activity's selection mode on click, with no database work or
 * reload here.
 */
package com.welmedor.main;

import android.view.View;

final class ReloadMovementListener implements View.OnClickListener {

	final MovementSecondaryActivity activity;

	ReloadMovementListener(final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MovementSecondaryActivity.toggleSelectionMode(activity);
	}
}
