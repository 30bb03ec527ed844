/*
 * Click handler that closes the task_main activity it was given by calling finish on it.
 */
package com.selvetec.traker;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	final task_main activity;

	FinishClickListener(final task_main activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.finish();
	}
}
