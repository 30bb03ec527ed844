/*
 * Handles a three-button order dialog. Positive saves the document through the primary tab; only
 * if the save succeeds does it broadcast a refresh of the order tab and close this screen. Neutral
 * closes without saving, and negative just cancels the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmOrderDialogListener implements DialogInterface.OnClickListener {
	final OrderSecondaryActivity activity;
	
	ConfirmOrderDialogListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if ( which==DialogInterface.BUTTON_POSITIVE ) {
			OrderPrimaryActivity parent = (OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1");
			// A failed save leaves both the screen and the dialog state as they were, so the user
			// can retry.
			if ( parent.saveDocument(parent.documentStatus) ) {
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.tabOrder);
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
		if ( which==DialogInterface.BUTTON_NEUTRAL ) {
			activity.finish();
		}
		if ( which==DialogInterface.BUTTON_NEGATIVE ) {
			dialog.cancel();
		}
	}
}
