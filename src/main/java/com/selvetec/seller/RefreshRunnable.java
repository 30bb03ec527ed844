/*
 * Starts a new StatusPollTask unless one is already running, then schedules gpsRetryTask 60000 ms
 * later.
 */
package com.selvetec.seller;

import android.os.AsyncTask;

import com.selvetec.seller.async.StatusPollTask;

final class RefreshRunnable implements Runnable {

	final seller_zayavka_v2 activity;
	
	RefreshRunnable(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(activity.actionInfo == null)
			activity.actionInfo = new StatusPollTask(activity);
		
		// An AsyncTask executes only once, so a pending or finished task is replaced before it is
		// started.
		if(activity.actionInfo.getStatus() != AsyncTask.Status.RUNNING) {
			activity.actionInfo = new StatusPollTask(activity);
			activity.actionInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		activity.handler.postDelayed(activity.gpsRetryTask, 60000L);
	}
}
