package com.selvetec.traker;

import android.content.Context;
import android.os.Build;
import android.database.Cursor;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Cell signal of the phone: level 0..4 (status screen bars) and quality in percent (pSignal of
 * gps_log, the packets and the log). gps_service registers it for signal and cell changes; the
 * status screen also refreshes the signal on each pass through updateCellSignal. On a cell change it
 * keeps the recent cells (gps_service.cellHistory, visits store them) and finds the cell zone
 * (cell_zones, edited on the zones screen) the phone is in.
 */
public final class CellSignalListener extends PhoneStateListener {

	public static int signalLevel = 0;
	public static int signalQuality = 0;
	/** Current cell id (0 = unknown). */
	public static int cellId = 0;
	/** When the phone entered the current zone (elapsedRealtime), and that zone's GPS mode and off time (min). */
	public static long zoneEnteredAt = 0;
	public static int zoneOffGps = 0;
	public static int zoneOffGpsTime = 0;

	private final Context context;

	public CellSignalListener(Context ctx) {
		super();
		context = ctx;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		apply(signalStrength);
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		if (location instanceof GsmCellLocation)
			cellChanged(context, ((GsmCellLocation) location).getCid());
	}

	/** Records a serving cell: history, change flag and cell zone. */
	static void cellChanged(Context context, int cid) {
		if (cid <= 0)
			return;
		if (cid == cellId) {
			gps_service.cellChanged = 0;
			return;
		}
		cellId = cid;
		gps_service.cellChanged = 1;
		synchronized (gps_service.cellHistory) {
			gps_service.cellHistory.add(cid);
			while (gps_service.cellHistory.size() > prefs_traker.getCellBufferSize(context))
				gps_service.cellHistory.remove(0);
		}
		int zone = 0, offGps = 0, offTime = 0;
		try {
			Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT zone_id, off_gps, off_gps_time FROM cell_zones WHERE cell_id=? LIMIT 1", new String[] { Integer.toString(cid) });
			if (c.moveToFirst()) {
				zone = c.getInt(0);
				offGps = c.getInt(1);
				offTime = c.getInt(2);
			}
			c.close();
		} catch (Exception e) {
			gps_timer.logAsync("Ош.зоны: " + e.getLocalizedMessage(), 0);
		}
		if (zone != gps_service.currentZoneId) {
			gps_service.currentZoneId = zone;
			zoneEnteredAt = SystemClock.elapsedRealtime();
			gps_timer.logAsync(zone > 0 ? "Зона " + AppUtils.zoneName(zone) + " [" + Integer.toString(cid) + "]" : "Вне зон [" + Integer.toString(cid) + "]", 0);
		}
		zoneOffGps = offGps;
		zoneOffGpsTime = offTime;
	}

	static void apply(SignalStrength signalStrength) {
		if (signalStrength == null)
			return;
		int level;
		if (Build.VERSION.SDK_INT >= 23) {
			level = signalStrength.getLevel();
		} else {
			// GSM ASU 0..31 (99 = unknown)
			int asu = signalStrength.getGsmSignalStrength();
			if (asu == 99 || asu <= 2) level = 0;
			else if (asu >= 12) level = 4;
			else if (asu >= 8) level = 3;
			else if (asu >= 5) level = 2;
			else level = 1;
		}
		signalLevel = level;
		signalQuality = level * 25;
	}

	/** Reads the current signal from the telephony manager (API 28+); older devices keep the last callback values. */
	public static void updateCellSignal(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null)
					apply(tm.getSignalStrength());
			}
		} catch (Throwable e) {
		}
	}
}
