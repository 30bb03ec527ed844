package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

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
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.tab_new_trade_points);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					intent.setPackage(activity.getPackageName());
				}
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
		if (which == DialogInterface.BUTTON_NEUTRAL)
			activity.finish();
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
	}
}
