/*
 * Reacts to the user cancelling the import progress dialog by stopping the owning ZipImportTask:
 * it removes the task's notification, marks it cancelled, shows a toast, dismisses the dialog,
 * cancels the AsyncTask and unlocks orientation if the task locked it.
 */
package com.welmedor.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;

final class CancelImportListener implements DialogInterface.OnCancelListener
{
	final ZipImportTask task;
	
	CancelImportListener(ZipImportTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface di)
	{
		if((task.notificationManager != null))
		{
			task.notificationManager.cancel(task.notificationId);
		}
		task.cancelled = true;
		task.showProgress = false;
		AppUtils2.showToast(task.context, task.context.getString(StringIds2.importTitle) + ": " + task.context.getString(StringIds2.importCancelled).toLowerCase(), false);
		if((task.progressDialog != null))
		{
			task.progressDialog.dismiss();
		}
		// Passing true lets AsyncTask interrupt the running background thread, and a cancelled
		// task gets onCancelled instead of onPostExecute.
		task.cancel(true);
		if((task.savedOrientation != 65535))
		{
			if((task.context instanceof Activity))
			{
				((Activity) task.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	
}
