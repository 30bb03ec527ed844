package com.selvetec.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Reloads the monitoring table when a "refresh_tab" broadcast names this screen's tab.
 */
final class RefreshReceiver extends BroadcastReceiver {
	final seller_table_new activity;

	RefreshReceiver(seller_table_new activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("tabId", 0) == activity.tabId) {
			SellerTableLoader loader = new SellerTableLoader(activity, (byte) 0);
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {activity.tabId});
		}
	}
}
