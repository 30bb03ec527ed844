/*
 * Click handler that asks to confirm all tasks, showing the length of the activity's checkBoxIds,
 * with the activity's negativeListener as the dialog's handler.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmAllTasksClickListener implements View.OnClickListener
{
	final TaskSecondaryActivity taskActivity;
	
	ConfirmAllTasksClickListener(TaskSecondaryActivity activity)
	{
		taskActivity = activity;
	}
	
	public final void onClick(View v) 
	{
		AppUtils2.showMessageDialog(v.getContext(), v.getContext().getString(StringRes.taskConfirmAll) + " (" + Integer.toString(taskActivity.checkBoxIds.length) + ")?", taskActivity.negativeListener);
	}
}
