/*
 * Handles the three buttons of a save-before-leaving dialog shown over
 * BackProductSecondaryActivity. Positive asks the primary tab of whichever host activity contains
 * this screen to save its document, and on success broadcasts a tab refresh and closes the screen.
 * Neutral closes without saving, and negative only dismisses the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class DialogButtonListener implements DialogInterface.OnClickListener {
final BackProductSecondaryActivity activity;
DialogButtonListener(BackProductSecondaryActivity mainActivity) {
	activity =mainActivity;
}
	@Override
	public final  void onClick(DialogInterface dialog, int which) {
		// save doc
		if (which == DialogInterface.BUTTON_POSITIVE) {
			boolean docSaved = false;
			// The parent type decides which document is saved; the primary screen is the one kept
			// under "tag1" in the host's local activity manager. If the parent is neither host,
			// docSaved stays false and the screen stays open.
			if (activity.getParent() instanceof BackProductActivity) {
				BackProductPrimaryActivity backProduct = (BackProductPrimaryActivity) ((BackProductActivity) activity.getParent())
						.getLocalActivityManager().getActivity("tag1");
				docSaved = backProduct.saveDocument(backProduct.docStatus);
			}
			if (activity.getParent() instanceof OrderActivity) {
				OrderPrimaryActivity orderProduct = (OrderPrimaryActivity) ((OrderActivity) activity
						.getParent()).getLocalActivityManager().getActivity("tag1");
				docSaved = orderProduct.saveDocument(orderProduct.documentStatus);
			}
			// Only a successful save sends the refresh and finishes, so a failed save leaves the
			// user on the editing screen.
			if (docSaved) {
				Intent intent2 = new Intent("refresh_tab");
				intent2.putExtra("tab", StringRes.refreshTab);
				activity.sendBroadcast(intent2);
				activity.finish();
			}
		}
// don't save doc
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			activity.finish();
		}
// cancel
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}

	}

}
