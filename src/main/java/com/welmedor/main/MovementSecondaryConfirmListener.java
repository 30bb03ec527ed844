/*
 * Offers the same save prompt as the primary screen but is raised from the secondary tab. The save
 * therefore runs on the primary tab activity, found through the parent tab host.
 */
package com.welmedor.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

final class MovementSecondaryConfirmListener implements DialogInterface.OnClickListener {

	final MovementSecondaryActivity activity;

	MovementSecondaryConfirmListener(
			final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON1) {
			// The parent must be a MovementActivity whose "tag1" activity is a
			// MovementPrimaryActivity, or the casts throw.
			MovementPrimaryActivity primaryActivity = (MovementPrimaryActivity) ((MovementActivity) activity
					.getParent()).getLocalActivityManager().getActivity(
					"tag1");
			// The broadcast goes out before finish, while this activity is still alive.
			if (primaryActivity.saveDocument(primaryActivity.isPost)) {
				final Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.movement);
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
		if (which == Dialog.BUTTON3) {
			activity.finish(); // just close the document
		}
		if (which == Dialog.BUTTON2) {
			dialog.cancel();
		}
	}
}
