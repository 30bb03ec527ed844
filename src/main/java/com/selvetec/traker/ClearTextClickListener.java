/*
 * Click handler that empties the task_main activity's search field by setting its text to an empty
 * string.
 */
package com.selvetec.traker;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener
{
	final task_main activity;

	ClearTextClickListener(final task_main activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view)
	{
		this.activity.searchEdit.setText("");
	}
}
