package com.selvetec.traker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker's location listener (registered by gps_service). Each fix is handed to a LocationTask
 * on its own thread, which filters it and writes it into gps_log. The statics keep what
 * LocationTask needs from fix to fix.
 */
public final class GpsLocationListener implements LocationListener {

	public static Location lastLocation = null;
	public static Location lastFilteredLocation = null;
	public static List<Float> speeds = new ArrayList<Float>();
	public static List<Long> speedTimes = new ArrayList<Long>();
	public static long lastTradeCheckTime = 0;

	public Context context;

	public GpsLocationListener(Context ctx) {
		context = ctx;
	}

	@Override
	public void onLocationChanged(Location location) {
		new Thread(new LocationTask(this, location)).start();
	}

	@Override
	public void onProviderDisabled(String provider) {
		if ("gps".equals(provider))
			gps_service.gpsProviderOn = 0;
		else if ("network".equals(provider))
			gps_service.networkOn = 0;
		gps_timer.logAsync("Выключен " + provider, 0);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if ("gps".equals(provider))
			gps_service.gpsProviderOn = 1;
		else if ("network".equals(provider))
			gps_service.networkOn = 1;
		gps_timer.logAsync("Включен " + provider, 0);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
