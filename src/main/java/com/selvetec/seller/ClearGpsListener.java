package com.selvetec.seller;

import android.os.AsyncTask;
import android.view.View;

import com.selvetec.sync.GpsSearchTask;

/**
 * Starts a GPS search that fills the longitude, latitude and (when empty) address fields of the
 * row editor.
 */
final class ClearGpsListener implements View.OnClickListener {
	final seller_table_edit activity;

	ClearGpsListener(seller_table_edit activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.locationHelper = new GpsSearchTask(activity);
		activity.locationHelper.needAddress = true;
		activity.locationHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}
}
