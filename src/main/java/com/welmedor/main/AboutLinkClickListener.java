package com.welmedor.main;

import android.os.AsyncTask;
import android.view.View;

import com.welmedor.task.UpdateCheckTask;

/**
 * About screen's action button: checks for a new version, as the menu item does.
 */
final class AboutLinkClickListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutLinkClickListener(AboutActivity aboutActivity) {
		this.activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		UpdateCheckTask task = new UpdateCheckTask();
		task.context = activity;
		task.showResult = true;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
}
