/*
 * Flips the activity's toggle button between checked and unchecked. It ignores both arguments, so
 * callers may pass a null dialog.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class CheckToggleListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;

	CheckToggleListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(activity.toggleButton.isChecked())
			activity.toggleButton.setChecked(false);
		else
			activity.toggleButton.setChecked(true);
	}
}
