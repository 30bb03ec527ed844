package com.welmedor.main;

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
			AppUtils2.sendRefreshTab(activity, StringRes.tab_new_trade_points);
			activity.finish();
		}
	}
}
