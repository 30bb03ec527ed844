/*
 * Toggles the merchandising secondary activity's selection mode on click, with no database work or
 * reload here.
 */
package com.welmedor.main;

import android.view.View;

final class ReloadMerchListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	ReloadMerchListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MerchandisingSecondaryActivity.toggleSelectionMode(activity);
	}
}
