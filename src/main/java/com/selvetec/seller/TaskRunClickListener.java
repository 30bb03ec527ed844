/*
 * Runs a prepared TradeLoadTask on the thread pool executor when a dialog button is clicked.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.TradeLoadTask;

final class TaskRunClickListener implements DialogInterface.OnClickListener {

	final seller_main activity;
	private final TradeLoadTask task;

	TaskRunClickListener(seller_main activity, TradeLoadTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// The held task can start only once, since AsyncTask throws IllegalStateException when an
		// instance is executed again.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
