/*
 * A click toggles select mode on the held TaskSecondaryActivity; no data is loaded here.
 */
package com.welmedor.main;

import android.view.View;

final class SecondaryReloadListener implements View.OnClickListener {

	final TaskSecondaryActivity activity;
	
	SecondaryReloadListener(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}
	
	public final void onClick(View view) {
		TaskSecondaryActivity.toggleSelectMode(activity);
	}

}
