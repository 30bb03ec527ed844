package com.welmedor.main;

import android.view.View;

/**
 * Cancel button of the new trade point request: the same as the back key (exit dialog).
 */
final class CancelButtonListener implements View.OnClickListener {
	final NewTtActivity activity;

	CancelButtonListener(NewTtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
