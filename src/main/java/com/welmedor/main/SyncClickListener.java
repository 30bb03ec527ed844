/*
 * Starts a GpsSearchTask for the visit screen on click, on the shared thread pool so it does not
 * queue behind other AsyncTasks on the serial executor.
 */
package com.welmedor.main;

import android.os.AsyncTask;
import android.view.View;

import com.welmedor.task.GpsSearchTask;

/**
 * Слушатель по клику: запускает GpsSearchTask
 * @see VisitControlActivity
 */
final class SyncClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	SyncClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		new GpsSearchTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
