/*
 * Cancels an FtpUploadTask from its progress dialog. The flag stops uploadAll at the next item,
 * and cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the message shown
 * here takes the place of the result message.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class UploadCancelListener implements DialogInterface.OnCancelListener {
	final FtpUploadTask task;
	
	UploadCancelListener(FtpUploadTask task) {
		this.task = task;
	}
	
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
		task.cancelled = true; // let the main loop know we've been cancelled
		AppUtils.showMessage(task.context, task.context.getString(R.string.data_exchange) + ": " + task.context.getString(R.string.cancel).toLowerCase(), false);
		if (task.progressDialog != null) task.progressDialog.dismiss();
		task.cancel(true);
    }
}
