package com.welmedor.main;

import android.content.Intent;
import android.os.Build;
import android.view.View;

/**
 * Save button of the new trade point request: the same as the menu's "save and close" item
 * (posts, refreshes the tab, closes when the save succeeded).
 */
final class SaveButtonListener implements View.OnClickListener {
	final NewTtActivity activity;

	SaveButtonListener(NewTtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.saveDocument(1)) {
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", StringRes.tab_new_trade_points);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				intent.setPackage(activity.getPackageName());
			}
			activity.sendBroadcast(intent);
			activity.finish();
		}
	}
}
