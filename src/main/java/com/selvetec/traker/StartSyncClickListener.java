/*
 * On click, starts a TradeTaskSync for the task_main activity with its boolean flag set to true,
 * on the thread pool executor so it may run alongside other AsyncTasks.
 */
package com.selvetec.traker;

import android.os.AsyncTask;
import android.view.View;

final class StartSyncClickListener implements View.OnClickListener
{
	final task_main activity;

	StartSyncClickListener(final task_main activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v_)
	{
		new com.selvetec.sync.TradeTaskSync(this.activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
}
