/*
 * Handles the order save prompt. Positive saves with the current documentStatus and, only on
 * success, broadcasts an orders-tab refresh and closes. Neutral closes without saving, and
 * negative dismisses the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderPrimaryDialogListener implements DialogInterface.OnClickListener {

	final OrderPrimaryActivity activity;

	OrderPrimaryDialogListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			if (activity.saveDocument(activity.documentStatus)) {
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringIds2.ordersTab);
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
		if (id == DialogInterface.BUTTON_NEUTRAL)
			activity.finish();
		if (id == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();

	}
}
