package com.welmedor.task;

import android.content.DialogInterface;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;

// Exchange Cancel Listener
final class ExchangeCancelListener implements DialogInterface.OnCancelListener {

	final FtpExchangeTask task;
	
	ExchangeCancelListener(FtpExchangeTask ftpExchangeTask) {
		this.task = ftpExchangeTask;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		task.cancelled = true;
		AppUtils2.showToast(task.context, task.context.getString(StringIds2.exchangeTitle) + ": " + task.context.getString(StringIds2.cancelledTitle).toLowerCase(), false);
		if (task.progressDialog != null)
			task.progressDialog.dismiss();
		task.cancel(true);
	}
	
}
