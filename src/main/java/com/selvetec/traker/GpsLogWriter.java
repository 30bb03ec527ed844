/*
 * When the enable-fort preference is on, appends a copy of the newest valid gps_log row, stamped
 * with the current local date and time, then resets two timers in gps_service and starts a
 * CacheManager task. Position fields (longitude, latitude, altitude, speed, bearing, accuracy,
 * satellite count) come from the copied row. Signal, battery and the digital and analog channels
 * come from static fields of CellSignalListener, battery and gps_service, read at the moment the
 * statement is built. Any exception is passed to gps_timer.logAsync.
 */
package com.selvetec.traker;

import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.sync.CacheManager;

final class GpsLogWriter implements Runnable {
   private final Context context;

   GpsLogWriter(Context context) {
      this.context = context;
   }

   @Override
   public final void run() {
      try {
         if(prefs.getEnableFort(this.context)) {
            String time = AppUtils.formatLocal(true);
            String date = AppUtils.formatLocal(false);
            // The selected values fill the 28 listed columns by position, so gpsProviderOn lands
            // in pDigital_3, scaledHomeValue in pAnalog_1 and plugged in isPlug; adding a column
            // means adding a value at the matching place. The source row is the one with the
            // highest fid whose longitude and latitude are positive and whose speed is under
            // 65000. If no such row exists, nothing is inserted.
            StringBuilder sql = new StringBuilder()
                    .append("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pAccuracy,pSignal,pBattery,pSatCount,pStamp,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12) ")
                    .append("SELECT '").append(date).append("','").append(time).append("',")
                    .append("pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pAccuracy,")
                    .append(Integer.toString(CellSignalListener.signalQuality)).append(",")
                    .append(Integer.toString(battery.percent)).append(",")
                    .append("pSatCount,datetime('now','localtime'),1,")
                    .append(Integer.toString(gps_service.digital1)).append(",")
                    .append(Integer.toString(gps_service.digital2)).append(",")
                    .append(Integer.toString(gps_service.gpsProviderOn)).append(",")
                    .append(Integer.toString(gps_service.networkOn)).append(",")
                    .append(Double.toString(gps_service.scaledHomeValue)).append(",")
                    .append(Double.toString(gps_service.osVersionValue)).append(",")
                    .append(Integer.toString(battery.plugged)).append(",")
                    .append(Integer.toString(gps_service.dinnerFlag)).append(",")
                    .append(Integer.toString(gps_service.digital3)).append(",")
                    .append(Integer.toString(gps_service.featureFlag1)).append(",")
                    .append(Integer.toString(gps_service.featureFlag2)).append(",")
                    .append(Integer.toString(gps_service.cellChanged)).append(",")
                    .append(Integer.toString(gps_service.digital5)).append(",")
                    .append(Integer.toString(gps_service.digital6)).append(",")
                    .append(Integer.toString(gps_service.digital7))
                    .append(" FROM gps_log WHERE pLongitude>0 AND pLatitude>0 AND pSpeed<65000 ORDER BY fid DESC LIMIT 1;");
            AppUtils.dbHelper.getWritableDatabase().execSQL(sql.toString());
            // These resets and the cache task run only after execSQL returns without an exception;
            // a thrown exception skips them.
            gps_service.lastFixTime = 0;
            gps_service.lastCellTime = 0;
            new CacheManager(this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
         }
      } catch (Exception exception) {
         // Errors go to the log with a fixed prefix and code, and run never throws to its caller.
         gps_timer.logAsync("\u041e\u0448.\u043a\u043d\u043e\u043f\u043a\u0438 \u0421\u041e\u0421: " + exception.getLocalizedMessage(), 0x39);
      }
   }
}
