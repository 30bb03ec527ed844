/*
 * Handles the save prompt of the merchandising secondary screen. BUTTON1 saves through the primary
 * tab, BUTTON3 closes without saving, and BUTTON2 keeps the document open.
 */
package com.welmedor.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

final class MerchConfirmDialogListener implements DialogInterface.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	MerchConfirmDialogListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON1) {
			MerchandisingPrimaryActivity primaryActivity = (MerchandisingPrimaryActivity) ((MerchandisingActivity) activity
					.getParent()).getLocalActivityManager().getActivity(
					"tag1");
			// If the save fails, nothing else happens and the screen stays. If it succeeds, a
			// "refresh_tab" broadcast naming the merchandising tab goes out before finishing.
			if (primaryActivity.saveDocument(primaryActivity.isPosted)) {
				final Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.merchandising);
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
