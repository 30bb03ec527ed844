/*
 * Handles the three buttons of a back-product save prompt. Positive saves with the activity's
 * current docStatus and, only if saving succeeds, broadcasts a refresh for the back-products tab
 * and closes the activity. Neutral closes without saving, and negative only dismisses the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class BackProductSaveDialogListener implements DialogInterface.OnClickListener {

	final BackProductPrimaryActivity activity;

	BackProductSaveDialogListener(BackProductPrimaryActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			if (activity.saveDocument(activity.docStatus)) {
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringIds2.backProductsTab);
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
