/*
 * Starts a new GpsSearchTask on the shared thread pool on each click; the dialog is unused, so
 * callers may pass null.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.GpsSearchTask;

final class SyncTaskListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	SyncTaskListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	    new GpsSearchTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
