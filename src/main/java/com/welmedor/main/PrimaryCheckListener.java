/*
 * Ties the end-date field to a checkbox: checking enables it, while unchecking disables it and
 * clears both its text and its tag, so no stale end date remains.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

final class PrimaryCheckListener implements CompoundButton.OnCheckedChangeListener {

	final TaskPrimaryActivity activity;
	
	PrimaryCheckListener(TaskPrimaryActivity taskPrimaryActivity) {
		activity = taskPrimaryActivity;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean checkedValue) {
		if (checkedValue) {
			activity.endDateEdit.setFocusable(true);
			activity.endDateEdit.setEnabled(true);
		} else {
			activity.endDateEdit.setTag(null);
			activity.endDateEdit.setText("");
			activity.endDateEdit.setFocusable(false);
			activity.endDateEdit.setEnabled(false);
		}
	}

}
