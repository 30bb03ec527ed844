package com.welmedor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;
import com.welmedor.main.VisitControlActivity;

/**
 * Polls until a GPS fix arrives while a dialog shows satellite counts. The listeners write the
 * public fields; mode 1 runs the activity's main action after a fix.
 */
public final class GpsSearchTask extends AsyncTask {
	/**
	 * A coordinate of exactly 0 counts as "no fix yet".
	 */
	public double latitude = 0d;
	public double longitude = 0d;
	public int satelliteCount = 0;
	public int usedSatelliteCount = 0;
	
	Context context;
	private int mode = 0; // 1: run the main action of VisitControlActivity after a fix
	private ProgressDialog progressDialog = null;
	LocationManager locationManager = null;
	GpsLocationListener locationListener = null;
	GpsSatelliteListener satelliteListener = null;
	/**
	 * 65535 means no orientation was saved; only an Activity context replaces it.
	 */
	int savedOrientation = 65535;
		
	/**
	 * The byte argument only selects this overload; mode stays 0.
	 */
	public GpsSearchTask(Context context, byte nonmode) {
		this.context = context;
		lockOrientation();
	}
	
	public GpsSearchTask(Context context) {
		this.mode = 1;
		this.context = context;
		lockOrientation();
	}
	
	/**
	 * Pins the current orientation for the search. It is later released to SENSOR, not back to the
	 * saved value.
	 */
	private void lockOrientation() {
		if (context instanceof Activity) {
			this.savedOrientation = context.getResources().getConfiguration().orientation;
			if (this.savedOrientation == Configuration.ORIENTATION_PORTRAIT)
				((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (this.savedOrientation == Configuration.ORIENTATION_LANDSCAPE)
				((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private Void searchGps() {
		if (locationListener == null)
			return null;
		AppUtils2.sendLogInBackground("Начат поиск GPS", this.context);
		
		// Checks every 100 ms until both coordinates are non-zero or the task is cancelled.
		while ((latitude == 0d || longitude == 0d) && !isCancelled()) {
			if (satelliteCount > 0)
				this.publishProgress(new String[]{context.getString(StringIds2.satelliteSearch) + "..." + Integer.toString(usedSatelliteCount) + "/" + Integer.toString(satelliteCount)});
			else
				this.publishProgress(new String[]{context.getString(StringIds2.gpsWaiting) + "...\r\n" + context.getString(StringIds2.satelliteSearch) + "!"});
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
			
		return null;
	}

	@Override
	protected final Object doInBackground(Object ... params) {
		return this.searchGps();
	}
	
	@Override
	protected final void onCancelled() {
		try {
			progressDialog.dismiss();
			AppUtils2.sendLogInBackground("Отменен поиск GPS", context);
		} catch (Exception e) {}
		
		if (locationManager != null) {
			if (locationListener != null)
				locationManager.removeUpdates(locationListener);
			if (satelliteListener != null)
				locationManager.removeGpsStatusListener(satelliteListener);
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {}
		
		if (locationManager != null) {
			if (locationListener != null)
				locationManager.removeUpdates(locationListener);
			if (satelliteListener != null)
				locationManager.removeGpsStatusListener(satelliteListener);
		}
		
		if (this.savedOrientation != 65535 && context instanceof Activity)
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		if (context instanceof VisitControlActivity) {
			((VisitControlActivity)context).refresh();
			// refresh() runs on every completion; the main action runs only for mode 1 with a fix.
			if (latitude != 0d && longitude != 0d && mode == 1)
				((VisitControlActivity)context).performMainAction();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// With GPS disabled no listeners or dialog are set up and the location settings screen
		// opens, and doInBackground returns at once.
		if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			satelliteListener = new GpsSatelliteListener(this);
			locationManager.addGpsStatusListener(satelliteListener);
			locationListener = new GpsLocationListener(this);
			// minTime 0 and minDistance 0 ask for every update.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new GpsSearchCancelListener(this));
			progressDialog.setMessage(context.getString(StringIds2.gpsWaiting) + "...\r\n" + context.getString(StringIds2.satelliteSearch) + "!");
			progressDialog.show();
		} else {
			AppUtils2.sendLogInBackground("Приемник GPS отключен или недоступен!", context);
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	@Override
	protected final void onProgressUpdate(Object ... values) {
		String[] values1 = (String[])values;
		super.onProgressUpdate(values1);
		try {
			progressDialog.setMessage(values1[0]);
		}
		catch(Exception e) {}
	}
}
