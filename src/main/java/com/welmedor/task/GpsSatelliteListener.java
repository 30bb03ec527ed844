package com.welmedor.task;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

// GPS Satellite Listener
final class GpsSatelliteListener implements GpsStatus.Listener {

	final GpsSearchTask task;
	
	GpsSatelliteListener(GpsSearchTask gpsSearchTask) {
		this.task = gpsSearchTask;
	}

	@Override
	public final void onGpsStatusChanged(int event) {
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
		    GpsStatus status = task.locationManager.getGpsStatus(null);
		    int satsCount=0, satsUsed=0;
		    Iterable<GpsSatellite> satellites = status.getSatellites();
		    Iterator<GpsSatellite> satI = satellites.iterator();
	        while (satI.hasNext()) {
		        GpsSatellite gpssat = (GpsSatellite) satI.next();
		        satsCount++;
		        if (gpssat.usedInFix()) satsUsed++;
	        }
		    task.satelliteCount = satsCount;
		    task.usedSatelliteCount = satsUsed;
		}
	}
	
}
