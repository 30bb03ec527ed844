package com.welmedor.main;

import android.view.View;

/**
 * Save button of the fuel report: posts the document like the menu's post item, refreshes the
 * fuel tab and closes the screen. A refused save leaves the screen open.
 */
final class SaveClickListener implements View.OnClickListener {
	final FuelActivity activity;

	SaveClickListener(FuelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.saveDocument(1, false)) {
			AppUtils2.sendRefreshTab(activity, StringRes.fuel);
			activity.finish();
		}
	}
}
