/*
 * Starts a new TimeSyncTask on the shared thread pool for each broadcast, without checking for one
 * already running.
 */
package com.welmedor.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welmedor.task.TimeSyncTask;

public class TimerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final TimeSyncTask task = new TimeSyncTask(context);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
