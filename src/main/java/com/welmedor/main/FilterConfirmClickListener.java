package com.welmedor.main;

import android.view.View;

/**
 * Filter OK button: closes the screen; onDestroy stores the chosen values and refreshes the lists.
 */
final class FilterConfirmClickListener implements View.OnClickListener {
	final FilterActivity activity;

	FilterConfirmClickListener(FilterActivity filterActivity) {
		this.activity = filterActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
