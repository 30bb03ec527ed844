package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Exit dialog of the new trade point request. Positive saves a draft, refreshes its tab and
 * closes; neutral closes without saving; negative only dismisses.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final NewTtActivity activity;

	ExitConfirmListener(NewTtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (activity.saveDocument(0)) {
				AppUtils2.sendRefreshTab(activity, StringRes.tab_new_trade_points);
				activity.finish();
			}
		}
		if (which == DialogInterface.BUTTON_NEUTRAL)
			activity.finish();
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
	}
}
