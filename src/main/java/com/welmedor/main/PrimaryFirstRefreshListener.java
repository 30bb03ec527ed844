/*
 * On click, opens the activity's date-time dialog for the dateEdit field;
 * PrimarySecondRefreshListener does the same for endDateEdit.
 */
package com.welmedor.main;

import android.view.View;

final class PrimaryFirstRefreshListener implements View.OnClickListener {

	final TaskPrimaryActivity activity;
	
	PrimaryFirstRefreshListener(TaskPrimaryActivity taskPrimaryActivity) {
		activity = taskPrimaryActivity;
	}
	
	public final void onClick(View v) {
		TaskPrimaryActivity.showDateTimeDialog(activity, activity.dateEdit);
	}

}
