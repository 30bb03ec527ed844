package com.selvetec.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvetec.sync.SoapUploadTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

/**
 * Alarm receiver set by seller_main for servers 26 and 36: every 5 minutes it sends the pending
 * loan statuses and documents (the same quiet SoapUploadTask that seller_main runs on resume),
 * but only when a network is available.
 */
public class seller_timer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm can fire before anything else has opened the databases.
		AppUtils.init(context);
		if (AppUtils.isNetworkAvailable(context))
			new SoapUploadTask(context, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			gps_timer.logAsync("Интернет недоступен!", 0);
	}
}
