/*
 * Dialog button handler that stops a loading task. For a task that implements Callback, it runs
 * the task's hook, cancels it with interruption, and shows a toast built from the dataLoading and
 * cancelled strings. It then does the same for the static JournalActivity.currentTask, but only
 * while that task is RUNNING, clears the field and logs the cancel result. Tasks without Callback
 * are left alone, and any exception is shown as a toast and logged.
 */
package com.welmedor.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.welmedor.task.Callback;

final class CancelTaskDialogListener implements DialogInterface.OnClickListener
{
	private final AsyncTask task;
	private final Context context;
	
	CancelTaskDialogListener(AsyncTask task, Context context)
	{
		this.task = task;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// Прекращаем процесс загрузки
		if(task instanceof Callback)
		{
	    	try
	    	{
	    		((Callback)task).run();
	    		task.cancel(true);
	    		AppUtils2.showToast(context,context.getString(StringRes.dataLoading) + ": " + 
	    		context.getString(StringRes.cancelled).toLowerCase(),false);
	    		
	    		// A current task that has finished or not yet started stays in the static field
	    		// untouched.
	    		if(JournalActivity.currentTask != null)
				{
					if(JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						((Callback)JournalActivity.currentTask).run();
						boolean result = JournalActivity.currentTask.cancel(true);
						JournalActivity.currentTask = null;
						AppUtils2.sendLogInBackground("CanselTask: обнулиение! (" + Boolean.toString(result) + ")",context);
					}
				}
	    	}
	    	catch (Exception e) 
	    	{
	    		AppUtils2.showToast(context,e.getLocalizedMessage(),false);
	    		AppUtils2.sendLogInBackground("Ош.CanselTask: "+e.getLocalizedMessage(),context);
	    	}
		}
	}
}
