/*
 * On a dialog button click, starts a new SoapUploadTask for the given upload items on the thread
 * pool executor.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.SoapUploadTask;
import com.selvetec.sync.UploadItem;

final class ExecuteTaskClickListener implements DialogInterface.OnClickListener {

	final seller_main activity;
	private final UploadItem[] tasks;

	ExecuteTaskClickListener(seller_main activity, UploadItem[] tasks) {
		this.activity = activity;
		this.tasks = tasks;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// A fresh task is built on each click, since an AsyncTask instance runs only once. The
		// thread pool lets it run alongside other tasks instead of queuing behind them.
		new SoapUploadTask(activity, true, tasks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
