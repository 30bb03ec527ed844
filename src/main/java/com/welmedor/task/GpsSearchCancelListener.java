package com.welmedor.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.welmedor.main.AppUtils2;

// GPS Search Cancel Listener
final class GpsSearchCancelListener implements DialogInterface.OnCancelListener {

	final GpsSearchTask task;
	
	GpsSearchCancelListener(GpsSearchTask gpsSearchTask) {
		this.task = gpsSearchTask;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		try {
			task.cancel(true);
			if (task.locationManager != null) {
				if (task.locationListener != null)
					task.locationManager.removeUpdates(task.locationListener);
				if (task.satelliteListener != null)
					task.locationManager.removeGpsStatusListener(task.satelliteListener);
			}
			task.locationManager = null;
			
			if (task.savedOrientation != 65535 && task.context instanceof Activity)
				((Activity)task.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			AppUtils2.sendLogInBackground("Пользователь отменил поиск GPS", task.context);
		} catch (Exception e1) {
			AppUtils2.sendLogInBackground("Ош.отмены GPS: " + e1.getMessage(), task.context);
		}
	}
	
}
