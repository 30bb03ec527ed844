package com.selvetec.traker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.selvetec.sync.CacheManager;
import com.selvetec.sync.GpsSendTask;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One periodic step of the tracker, run by gps_timer on its own thread. Each due time of gps_timer
 * (elapsedRealtime) gates one job: GPS request and watchdog (gps_service.nextGpsQueryTime), upload of the unsent
 * gps_log rows (nextUploadTime), status packet while there is no fix (nextPingTime), cell signal
 * (nextCheckTime), battery alert (nextBatteryTime); while no fix comes it buffers emulated points.
 * Outside the work hours, in a cell zone that switches it off, and while the accelerometer sees no
 * motion, the GPS is switched off. The step re-arms the alarm for the next pass.
 */
final class TimerReceiverRunnable implements Runnable {
	private static final long STEP = 10000L;

	final gps_timer receiver;
	private final Context context;

	TimerReceiverRunnable(gps_timer receiver, Context context) {
		this.receiver = receiver;
		this.context = context.getApplicationContext();
	}

	/** True inside the work hours and work days of the tracker settings. */
	static boolean isWorkTime(Context context) {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY && !prefs_traker.isWorkSaturday(context)) return false;
		if (day == Calendar.SUNDAY && !prefs_traker.isWorkSunday(context)) return false;
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int start = prefs_traker.getWorkStartTime(context);
		int stop = prefs_traker.getWorkStopTime(context);
		if (start <= stop) return minute >= start && minute < stop;
		return minute >= start || minute < stop;
	}

	@Override
	public final void run() {
		try {
			if (gps_service.serviceStartTime == 0L)
				return; // the tracker is stopped: no further steps
			if (AppUtils.dbHelper == null)
				AppUtils.dbHelper = new SelvetecDbHelper(this.context);
			long now = SystemClock.elapsedRealtime();

			boolean gpsAllowed = true;
			if (!isWorkTime(this.context)) {
				if (gps_service.gpsRequested && gps_service.locationManager != null) {
					gps_service.locationManager.removeUpdates(gps_service.gpsListener);
					gps_service.gpsRequested = false;
					gps_timer.logAsync("Стоп GPS (нерабочее время)", 0);
				}
				gpsAllowed = false;
			}

			// in a cell zone with "GPS off" (1 or 3) the GPS sleeps once the zone's off time has passed
			if (gps_service.currentZoneId > 0 && (CellSignalListener.zoneOffGps == 1 || CellSignalListener.zoneOffGps == 3)
					&& now - CellSignalListener.zoneEnteredAt >= CellSignalListener.zoneOffGpsTime * 60000L) {
				if (gps_service.gpsRequested && gps_service.locationManager != null) {
					gps_service.locationManager.removeUpdates(gps_service.gpsListener);
					gps_service.gpsRequested = false;
					gps_timer.logAsync("Стоп GPS (зона " + AppUtils.zoneName(gps_service.currentZoneId) + ")", 0);
				}
				gpsAllowed = false;
			}

			// accelerometer: no motion for the accelerometer delay lets the GPS sleep until the next motion
			long accelDelay = prefs_traker.getAccelTimeGPS(this.context);
			if (gpsAllowed && accelDelay > 0 && gps_service.motionDetectorOn && now - MotionDetector.lastMotionTime > accelDelay) {
				if (gps_service.gpsRequested && gps_service.locationManager != null) {
					gps_service.locationManager.removeUpdates(gps_service.gpsListener);
					gps_service.gpsRequested = false;
					gps_timer.logAsync("Стоп GPS (нет движения)", 0);
				}
				gpsAllowed = false;
			}

			// no fix came in the expected time (checked before the watchdog below moves the time on)
			boolean overdue = now > gps_service.lastGpsFixTime;

			// GPS: request it when due; count a failed search when no fix came in time
			if (gpsAllowed && now >= gps_service.nextGpsQueryTime) {
				if (!gps_service.gpsRequested) {
					gps_service.startGps(this.context);
				} else if (now > gps_service.lastGpsFixTime) {
					gps_service.retryAttempts++;
					gps_service.digital2 = 0;
					gps_timer.logAsync("Нет GPS (" + Integer.toString(gps_service.retryAttempts) + ")", 0);
					gps_service.lastGpsFixTime = now + gps_service.retryInterval;
					if (gps_service.gpsMode == 2 && gps_service.locationManager != null) {
						// nothing found in the search time: sleep for one interval
						gps_service.locationManager.removeUpdates(gps_service.gpsListener);
						gps_service.gpsRequested = false;
						gps_service.scheduleGpsAlarm(this.context, gps_service.gpsInterval, 0L);
					}
				}
			}

			if (gpsAllowed && overdue)
				emulate(now);

			// upload of the unsent rows
			if (now >= gps_timer.nextUploadTime) {
				if ((gps_service.cacheManager == null) || (gps_service.cacheManager.getStatus() != AsyncTask.Status.RUNNING)) {
					gps_service.cacheManager = new CacheManager(this.context);
					gps_service.cacheManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
				}
				gps_timer.nextUploadTime = now + gps_service.defaultTimeout;
			}

			// status packet without a position while no fix comes
			if (now >= gps_timer.nextPingTime) {
				if (overdue)
					new GpsSendTask(this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				gps_timer.nextPingTime = now + 300000L;
			}

			if (now >= gps_timer.nextCheckTime) {
				CellSignalListener.updateCellSignal(this.context);
				gps_timer.nextCheckTime = now + 60000L;
			}

			if (now >= gps_timer.nextBatteryTime) {
				if (battery.plugged == 0 && battery.percent > 0 && battery.percent < prefs_traker.getBatteryAlert(this.context))
					gps_timer.logAsync("Низкий заряд: " + Integer.toString(battery.percent) + "%", 0);
				gps_timer.nextBatteryTime = now + 600000L;
			}

			arm(now + STEP);
		} catch (Throwable e) {
			gps_timer.logAsync("Ош.таймера трекера: " + e.getLocalizedMessage(), 0);
			arm(SystemClock.elapsedRealtime() + STEP);
		}
	}

	/** Cell of the last emulated metro point, and when the phone came into the current cell. */
	private static int emulatedCell = 0;
	private static int seenCell = 0;
	private static long seenCellSince = 0;

	/**
	 * Emulated points ("БпС") while no GPS fix comes: in a metro station cell (metro_cells, setting
	 * PREFERENCES_USE_METRO) the station once the cell has held for the GSM change delay; standing still
	 * (PREFERENCES_CELL_EMULATE_ON_STOP) the last point again each time that period passes. They wait in
	 * CellRecords until LocationTask writes them (buffer full) or drops them (a fix came).
	 */
	private void emulate(long now) {
		if (CellRecords.records.size() >= prefs_traker.getBpsBufferSize(this.context))
			return;
		if (CellSignalListener.cellId != seenCell) {
			seenCell = CellSignalListener.cellId;
			seenCellSince = now;
		}
		String point = null;
		if (prefs_traker.isMetroCellUsed(this.context) && seenCell > 0 && seenCell != emulatedCell
				&& now - seenCellSince >= prefs_traker.getCellTimeGPS(this.context)) {
			Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT Lon, Lat, pName FROM metro_cells WHERE cell_id=? LIMIT 1", new String[] { Integer.toString(seenCell) });
			if (c.moveToFirst()) {
				point = Double.toString(c.getDouble(0)) + "," + Double.toString(c.getDouble(1)) + ",0";
				emulatedCell = seenCell;
				gps_timer.logAsync("БпС: метро " + c.getString(2), 0);
			}
			c.close();
		}
		long onStop = prefs_traker.getEmulateOnStopTime(this.context);
		if (point == null && onStop > 0 && StopEmulator.lastTime > 0 && now > StopEmulator.lastTime) {
			Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT pLongitude, pLatitude, pAltitude FROM gps_log WHERE pAccuracy<100 ORDER BY fid DESC LIMIT 1", null);
			if (c.moveToFirst())
				point = Double.toString(c.getDouble(0)) + "," + Double.toString(c.getDouble(1)) + "," + Double.toString(c.getDouble(2));
			c.close();
			StopEmulator.lastTime = now + onStop;
		}
		if (point == null)
			return;
		SimpleDateFormat time = new SimpleDateFormat("HHmmss");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat date = new SimpleDateFormat("ddMMyy");
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		long stamp = System.currentTimeMillis();
		CellRecords.records.add("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pAccuracy,pSignal,pBattery,pSatCount,pStamp,pPaketType) VALUES ('"
				+ date.format(stamp) + "','" + time.format(stamp) + "'," + point + ",0,0," + Long.toString(prefs_traker.getEmulateAccuracy(this.context)) + ","
				+ Integer.toString(CellSignalListener.signalQuality) + "," + Integer.toString(battery.percent) + ",0,datetime('now','localtime'),0);");
	}

	private void arm(long at) {
		try {
			Intent intent = new Intent(this.context, gps_timer.class);
			PendingIntent pending = PendingIntent.getBroadcast(this.context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pending);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.будильника GPS: " + e.getLocalizedMessage(), 0);
		}
	}
}
