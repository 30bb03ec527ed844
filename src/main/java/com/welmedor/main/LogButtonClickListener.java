package com.welmedor.main;

import android.os.AsyncTask;
import android.view.View;

/**
 * Log screen's second button: reads the log again.
 */
final class LogButtonClickListener implements View.OnClickListener {
	final LogActivity activity;

	LogButtonClickListener(LogActivity logActivity) {
		this.activity = logActivity;
	}

	@Override
	public final void onClick(View v) {
		new LogLoadTask(activity, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
