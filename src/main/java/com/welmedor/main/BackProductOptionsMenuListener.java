/*
 * Opens the back-product activity's options menu when a view is clicked. On bigger screens it
 * briefly reports the screen size as large while the menu opens.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

final class BackProductOptionsMenuListener implements View.OnClickListener {

	final BackProductActivity activity;

	BackProductOptionsMenuListener(final BackProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Configuration cfg = activity.getResources().getConfiguration();
		// The size bits are compared as numbers, so only sizes above LARGE, such as XLARGE, take
		// this path. cfg is the live resources configuration, so the old value is put back right
		// after the menu call.
		if ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			final int oldscreenLayout = cfg.screenLayout;
			cfg.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			cfg.screenLayout = oldscreenLayout;
		} else {
			activity.openOptionsMenu();
		}
	}
}
