package com.welmedor.main;

import android.view.View;

final class SecondaryActionListener implements View.OnClickListener {

	final TaskSecondaryActivity activity;
	
	SecondaryActionListener(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}
	
	/**
	 * Delegates to the activity's doAction.
	 */
	public final void onClick(View view) {
		activity.doAction();
	}

}
