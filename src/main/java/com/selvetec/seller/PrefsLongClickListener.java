/*
 * On a long press, opens the prefs_ab settings screen only when serverIndex is 26 and the
 * alternate server is not in use. Otherwise it does nothing.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;
import com.selvetec.traker.prefs_ab;

final class PrefsLongClickListener implements View.OnLongClickListener {

	final seller_main activity;

	PrefsLongClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View paramView) {
		if ((home.serverIndex == 26) && (!home.useAltServer)) {
			activity.startActivity(new Intent(activity.getApplicationContext(), prefs_ab.class));
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
