package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Exit dialog of the fuel report. Positive saves a draft, refreshes the fuel tab and closes;
 * neutral closes without saving; negative only dismisses.
 */
final class DiscardDialogListener implements DialogInterface.OnClickListener {
	final FuelActivity activity;

	DiscardDialogListener(FuelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (activity.saveDocument(0, false)) {
				AppUtils2.sendRefreshTab(activity, StringRes.fuel);
				activity.finish();
			}
		}
		if (which == DialogInterface.BUTTON_NEUTRAL)
			activity.finish();
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
	}
}
