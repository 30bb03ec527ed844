/*
 * Confirm-button handler for the import question shown after a download: it starts a ZipImportTask
 * on the thread pool for the owner's file and records it as JournalActivity.currentTask.
 */
package com.welmedor.task;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.welmedor.main.JournalActivity;

final class RetryClickListener
	implements DialogInterface.OnClickListener {
	
	final FtpDownloadTask owner;

	RetryClickListener(FtpDownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		final ZipImportTask cTask = new ZipImportTask(
				owner.context,
				owner.fileName,
				true);
		JournalActivity.currentTask = cTask;
		cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});		
	}
}
