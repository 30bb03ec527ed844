/*
 * On each broadcast received, creates the shared database helpers if missing. When both the
 * tracker and auto-start preferences are on, it applies the saved locale and starts gps_service
 * with auto_start_gps. Whatever those preferences say, it then schedules a repeating alarm that
 * sends the command action to commands_timer. Any failure is logged rather than thrown.
 */
package com.selvetec.traker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

public class bootupreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent extras) {
		
		try {
			
			// Helpers are created only when null, so instances that already exist are reused.
			if(AppUtils.dbHelper == null)
				AppUtils.dbHelper = new SelvetecDbHelper(context);
			
    		if(AppUtils.tradeDbHelper == null)
    			AppUtils.tradeDbHelper = new TradeDbHelper(context);
					    			    	
    		Intent service = new Intent(context, gps_service.class);
			service.putExtra("auto_start_gps", true);
			
			if(prefs.getUseTracker(context) && prefs.getAutoStart(context)) {
				
				// Sets the app resources' locale to the saved preference before the service is
				// started.
				Configuration conf = context.getResources().getConfiguration();
				conf.locale = prefs.getLocale(context);
				context.getResources().updateConfiguration(conf, null);		
				
	        	AppUtils.startService(context, service);
				
			} // if
								 			
		Intent intent = new Intent(context.getApplicationContext(), commands_timer.class);
		intent.setAction("com.selvetec.tracker.COMMAND_INTENT");

		// Request code 0, immutable (required from Android 12). An identical intent yields the same PendingIntent, so
		// repeated broadcasts replace the alarm instead of adding one.
		PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					
		// ELAPSED_REALTIME counts from boot, including sleep, and does not wake the device, so an
		// alarm due during sleep is delivered when the device next wakes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000, 10 * 60 * 1000, pending); // first after 1 minute, then every 10 minutes
		
		} // try
		catch(Exception e) {
			gps_timer.logAsync("Ошибка при загрузке: " + e.getLocalizedMessage(), 1);
		} // catch		
		
	} // onReceive

} // bootupreceiver
