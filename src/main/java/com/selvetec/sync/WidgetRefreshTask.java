/*
 * Background task that counts pending uploads, logs the count when it is above zero, and then
 * broadcasts the widget start/stop action to startstop_widget.
 */
package com.selvetec.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

public final class WidgetRefreshTask extends AsyncTask<Object, Object, Object> {
	private Context context;
	public WidgetRefreshTask(Context context) {
		this.context = context;
	}
    @Override
    protected Object doInBackground(Object... params) {
    	long pufSize = AppUtils.countPendingUploads(context);
		if (pufSize > 0)
    		gps_timer.logAsync("Ожидают выгрузки: " + Long.toString(pufSize), 0);   	
		// setClass makes the intent explicit, so only the startstop_widget receiver gets this
		// broadcast.
		context.sendBroadcast(new Intent("com.selvetec.traker.ACTION_STARTSTOP_WIDGET").setClass(context, com.selvetec.widgets.startstop_widget.class));
		return null;
   }
}
