/*
 * Click handler that opens the task info dialog of the TaskSecondaryActivity it holds; it keeps no
 * state of its own.
 */
package com.welmedor.main;

import android.view.View;

final class SecondaryActionListener implements View.OnClickListener {

	final TaskSecondaryActivity activity;
	
	SecondaryActionListener(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}
	
	/**
	 * Delegates to the activity's showTaskInfoDialog.
	 */
	public final void onClick(View view) {
		TaskSecondaryActivity.showTaskInfoDialog(activity);
	}

}
