/*
 * Handles the options button. Without the alternate server it opens the log screen. With it, it
 * opens the activity's options menu, temporarily capping the reported screen size at large when
 * the screen is bigger.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.selvetec.traker.home;
import com.selvetec.traker.log;

final class OptionsMenuClickListener implements View.OnClickListener {

	final seller_main activity;

	OptionsMenuClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		if (!home.useAltServer) {
			activity.startActivity(new Intent(activity.getApplicationContext(), log.class));
			return;
		}
		Configuration config = activity.getResources().getConfiguration();
		// Above large, the size is lowered to large only while the menu opens, then restored.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Assigning SIZE_LARGE overwrites every screenLayout bit, not just the size bits, so
			// the whole original value is saved for restoring.
			int oldscreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			config.screenLayout = oldscreenLayout;
		} else {
			activity.openOptionsMenu();
		}
	}
}
