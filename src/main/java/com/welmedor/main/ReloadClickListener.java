package com.welmedor.main;

import android.view.View;

/**
 * Button handler that only switches the activity's selection mode.
 */
final class ReloadClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	ReloadClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		OrderSecondaryActivity.toggleSelectionMode(activity);
	}
}
