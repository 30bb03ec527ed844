package com.welmedor.main;

import android.view.View;

/**
 * Cancel button of the fuel report: the same as the back key (asks through the exit dialog
 * when autosave is off).
 */
final class CancelClickListener implements View.OnClickListener {
	final FuelActivity activity;

	CancelClickListener(FuelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
