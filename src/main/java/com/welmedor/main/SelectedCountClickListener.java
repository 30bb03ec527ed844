package com.welmedor.main;

import android.view.View;

/**
 * Click handler that asks to confirm the selected tasks, showing the size of the activity's items
 * collection, with positiveListener as the dialog's handler.
 */
final class SelectedCountClickListener implements View.OnClickListener
{
	final TaskSecondaryActivity taskActivity;
	
	SelectedCountClickListener(TaskSecondaryActivity activity)
	{
		taskActivity = activity;
	}
	
	public final void onClick(View v) 
	{
		AppUtils2.showMessageDialog(v.getContext(), v.getContext().getString(StringRes.taskConfirmSelected) + " (" + Integer.toString(taskActivity.items.size()) + ")?", taskActivity.positiveListener);
	}
}
