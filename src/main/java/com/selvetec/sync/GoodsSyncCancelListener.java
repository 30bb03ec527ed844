/*
 * Handles cancellation of a progress dialog by logging it, dismissing the task's dialog if one
 * exists, and cancelling the sync task.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;

/**
 * Обработчик отмены окна индикатора выполнения
 */
final class GoodsSyncCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * текущая AsyncTask задача
	 */
	final GoodsSyncTask task;
	
	GoodsSyncCancelListener(GoodsSyncTask task) {
		this.task = task;
	}
		
	@Override
	public final void onCancel(DialogInterface dialog) {
		gps_timer.logAsync("Отмена синхр.", 0);
		// The task may have no dialog, hence the null check.
		if (task.progressDialog != null) task.progressDialog.dismiss();
		task.cancel(true);
	}
}
