package com.welmedor.task;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.welmedor.main.AppUtils2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

// GPS Location Listener
final class GpsLocationListener implements LocationListener {
	
	final GpsSearchTask task;
	
	GpsLocationListener(GpsSearchTask gpsSearchTask) {
		this.task = gpsSearchTask;
	}

	@Override
	public final void onLocationChanged(Location loc) {
		if (loc == null) return;
		
		task.latitude = loc.getLatitude();
		task.longitude = loc.getLongitude();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		AppUtils2.sendLogInBackground("Fix GPS: " + sdf.format(loc.getTime()), task.context);
    	if (!(System.currentTimeMillis() - loc.getTime() < 3 * 60 * 1000 || System.currentTimeMillis() < loc.getTime()))
	    	AppUtils2.sendLogInBackground("Неподходящая локация: " + Long.toString(System.currentTimeMillis()) + " | " + Long.toString(loc.getTime()), task.context);
	}

	@Override
	public final void onProviderDisabled(String arg0) {
		
	}

	@Override
	public final void onProviderEnabled(String arg0) {
		
	}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
}
