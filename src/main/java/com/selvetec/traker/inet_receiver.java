/*
 * Receives connectivity broadcasts, records network state 7, and starts sending cached data. When
 * connected and tracking is enabled, it starts a CacheManager in the shared
 * gps_service.cacheManager slot, but only if none is running. On disconnect it may clear state 7.
 * Every connectivity broadcast also refreshes gps_service.gpsState.
 */
package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.selvetec.sync.CacheManager;

public class inet_receiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if((info!=null) && (info.isConnected()))
			{
				AppUtils.setNetworkState(context, 7);

				if (home.trackerEnabled && prefs.getUseTracker(context) &&
						(gps_service.cacheManager==null || gps_service.cacheManager.getStatus() != AsyncTask.Status.RUNNING))
				{
					// A fresh instance is created each time because an AsyncTask can run only
					// once, so a finished task cannot be restarted.
					gps_service.cacheManager = new CacheManager(context);
					gps_service.cacheManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else if (home.trackerEnabled && prefs.getUseTracker(context) &&
						gps_service.cacheManager!=null && gps_service.cacheManager.getStatus() == AsyncTask.Status.RUNNING)
					gps_timer.logAsync("AsyncTaskSendSQL в процессе?!", 0);
			}
			else
			{
				// State 7 is cleared only when all of these hold: the gps_service is running, text
				// notification is on, isNotificationNoInet returns true, and the network is not
				// busy.
				if (AppUtils.isServiceRunning(context, gps_service.class) && prefs.getTextNotification(context))
					if (prefs_notification.isNotificationNoInet(context))
					{
						// connection was there before and has just been lost
						if (!AppUtils.isNetworkBusy(context))
						{
							AppUtils.clearNetworkState(context, 7);
						}
					}
			}

			// This runs on both connect and disconnect, setting gpsState to 1 when GPS is enabled
			// and 0 otherwise.
			if (AppUtils.isGpsEnabled(context))
				gps_service.gpsState = 1;
			else
				gps_service.gpsState = 0;
		}
	}
}
