/*
 * Handles cancellation of the download progress dialog by setting the owning task's cancelled
 * flag, which stops its read loop, then showing a short toast, dismissing the dialog and
 * cancelling the AsyncTask.
 */
package com.welmedor.task;

import android.content.DialogInterface;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringRes;

final class CancelListener
	implements DialogInterface.OnCancelListener {
	
	final FtpDownloadTask owner;

	CancelListener(FtpDownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		owner.cancelled = true;
		
		AppUtils2.showToast(owner.context, 
				owner.context.getString(StringRes.cancelTitle) + ": " +
				owner.context.getString(StringRes.cancelledText).toLowerCase(), false);
		
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
		// The flag is set before this call so the worker loop also stops on its own, and under
		// AsyncTask rules a cancelled task gets onCancelled instead of onPostExecute.
		owner.cancel(true);
	}
}
