/*
 * On click, opens the activity's date-time dialog for the endDateEdit field, the same dialog used
 * for dateEdit.
 */
package com.welmedor.main;

import android.view.View;

final class PrimarySecondRefreshListener implements View.OnClickListener {

	final TaskPrimaryActivity activity;
	
	PrimarySecondRefreshListener(TaskPrimaryActivity taskPrimaryActivity) {
		activity = taskPrimaryActivity;
	}
	
	public final void onClick(View v) {
		TaskPrimaryActivity.showDateTimeDialog(activity, activity.endDateEdit);
	}

}
