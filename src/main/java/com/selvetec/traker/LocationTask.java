/*
 * Turns one location fix received by a GpsLocationListener into a row of the gps_log SQLite table.
 * Speed may first be recomputed from the previous position. Before storing, the fix goes through a
 * throttle and movement filter, time correction against the device clock and an internet clock,
 * optional back-filling of two rows after a long gap, automatic trade-visit entry or exit, speed
 * averaging and a stop filter. After the insert it starts a CacheManager upload, stops or
 * reschedules GPS, and flushes or drops the CellRecords buffer. Static fields of gps_service,
 * GpsLocationListener, CellRecords, StopEmulator and MotionDetector carry state from one fix to
 * the next.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.selvetec.other.SellRecord;
import com.selvetec.seller.TradeDb;
import com.selvetec.seller.model.Reservation;
import com.selvetec.sync.CacheManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Runnable that carries one fix and the listener that received it; all work happens in run(), and
 * the listener's context serves every preference lookup, notification, query and internet-time
 * call.
 */
final class LocationTask
        implements Runnable {
  /**
   * Package-visible; only its context is read here.
   */
  final GpsLocationListener listener;
  private final Location location;

  /**
   * The location may be null; run() then logs code 2174 and leaves all shared state unchanged.
   */
  LocationTask(GpsLocationListener paramGpsLocationListener, Location paramLocation) {
    this.listener = paramGpsLocationListener;
    this.location = paramLocation;
  }

  @Override
  public final void run() {
    // The whole body is inside one try that catches Throwable, so a failure at any step is logged
    // with code 170 and never reaches the caller.
    try {
      double d8 = 0.0D;
      if (this.location == null) {
        gps_timer.logAsync("Получ. нулевые коор-ты", 2174);
        return;
      }

      // When gps_service.lastStatus starts with this run of ones, the fix's speed is replaced by a
      // random value in [0, 50) and digital2 is set to 1.
      if (gps_service.lastStatus.startsWith("11111111111111")) {
        this.location.setSpeed((float) (Math.random() * 50.0D));
        gps_service.digital2 = 1;
      }

      // With speed-via-XY on, speed becomes distance over elapsed seconds, but only if the gap is
      // positive and under three times (pause + interval). Example: pause 10000 and interval 20000
      // give a 90000 ms limit; a 5000 ms gap over a distance of 50 gives a speed of 10.
      boolean flag = prefs_traker.isSpeedViaXY(this.listener.context);
      if ((flag) && (GpsLocationListener.lastLocation != null)) {
        long l2 = this.location.getTime() - GpsLocationListener.lastLocation.getTime();
        if ((l2 > 0L) && (l2 < (prefs_traker.getPauseGPS(this.listener.context) + prefs_traker.getIntervalGPS(this.listener.context)) * 3L)) {
          double d5 = (AppUtils.distance(GpsLocationListener.lastLocation.getLongitude(), GpsLocationListener.lastLocation.getLatitude(), this.location.getLongitude(), this.location.getLatitude()) / (l2 / 1000.0D));
          this.location.setSpeed((float) d5);
        }
      }
      // lastLocation is updated only while the setting is on, so after re-enabling it may be old;
      // the gap limit above keeps such a pair from being used.
      if (flag) {
        GpsLocationListener.lastLocation = this.location;
      }

      AppUtils.clearNotification(this.listener.context, 2);

      // l4 (elapsedRealtime, monotonic) is the "now" for every interval comparison below,
      // including the speed sample timestamps.
      long l4 = SystemClock.elapsedRealtime();

      // nextGpsQueryTime - gpsInterval is when the current wait began, so l1 is the seconds since
      // then. Example: interval 60000, next query 160000, now 175000 gives (175000 - 100000) /
      // 1000 = 75 s.
      long l1 = (l4 - (gps_service.nextGpsQueryTime - gps_service.gpsInterval)) / 1000L;
      // Moves the fix deadline to interval + retry ahead and resets the retry counter, because a
      // fix has arrived.
      gps_service.lastGpsFixTime = l4 + gps_service.gpsInterval + gps_service.retryInterval;
      gps_service.retryAttempts = 0;
      double d7;
      // Missing altitude, bearing or accuracy become 0; d8 keeps its initial 0 when there is no
      // accuracy.
      if (this.location.hasAltitude()) {
        d7 = this.location.getAltitude();
      } else {
        d7 = 0.0D;
      }
      double d1 = this.location.hasBearing() ? this.location.getBearing() : 0.0D;
      if (this.location.hasAccuracy()) {
        d8 = this.location.getAccuracy();
      }
      double d3;
      // m/s times 3.6 gives km/h. speeds and speedTimes are parallel lists that the averaging code
      // pairs by index, so they must always grow and shrink together.
      if (this.location.hasSpeed()) {
        d3 = this.location.getSpeed() * 3.6F;
        GpsLocationListener.speedTimes.add(Long.valueOf(l4));
        GpsLocationListener.speeds.add(Float.valueOf((float) d3));
      } else {
        if (!gps_service.lastStatus.contains("111111111111111")) {
          gps_timer.logAsync("Нет скорости!", 0);
        }
        d3 = 0.0D;
      }
      // Only mode 1 non-network fixes are throttled. A fix before nextGpsQueryTime is dropped, but
      // its speed sample was already recorded above.
      if ((gps_service.gpsMode == 1) && (!"network".equals(this.location.getProvider()))) {
        if (l4 < gps_service.nextGpsQueryTime) {
          return;
        }
        // Drops a fix that continues a straight run. Both it and the last stored fix must be
        // faster than the move velocity and differ in bearing by less than the direction limit.
        // They must also be closer than the move distance and under 60 s apart. nextGpsQueryTime
        // is not advanced here, so the very next fix is checked again.
        if ((GpsLocationListener.lastFilteredLocation != null) &&
                (prefs_traker.isMoveFilterEnabled(this.listener.context)) &&
                (GpsLocationListener.lastFilteredLocation.hasSpeed()) &&
                (this.location.hasSpeed()) &&
                (GpsLocationListener.lastFilteredLocation.hasBearing()) &&
                (this.location.hasBearing()) &&
                (GpsLocationListener.lastFilteredLocation.getSpeed() > prefs_traker.getGpsMoveVelocity(this.listener.context)) &&
                (this.location.getSpeed() > prefs_traker.getGpsMoveVelocity(this.listener.context)) &&
                (Math.abs(GpsLocationListener.lastFilteredLocation.getBearing() - this.location.getBearing()) < prefs_traker.getGpsMoveDirection(this.listener.context)) &&
                (GpsLocationListener.lastFilteredLocation.distanceTo(this.location) < prefs_traker.getGpsMoveDistance(this.listener.context)) &&
                (Math.abs(GpsLocationListener.lastFilteredLocation.getTime() - this.location.getTime()) < 60000L)) {
          gps_timer.logAsync("Фильтрация!", 0);
          return;
        }
        // Only a fix that passed the filter opens the next query window.
        gps_service.nextGpsQueryTime = gps_service.gpsInterval + l4;
      }

      // The rest runs unless this is a "gps" fix in mode 2 with fewer than 5 speed samples or
      // under 10 s of waiting. Example: mode 2 with 3 samples returns here, and the samples stay
      // in the lists for the next fix.
      if ((!"gps".equals(this.location.getProvider())) || (gps_service.gpsMode != 2) || ((GpsLocationListener.speeds.size() >= 5) && (l1 >= 10L))) {
        // Both formatters use UTC, so the pTime and pDate columns hold UTC HHmmss and ddMMyy.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HHmmss");
        simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("ddMMyy");
        simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
        // l5 is the fix time and l3 the device clock, both shifted by savedTimeout; l5 also gets
        // the user time offset.
        long l5 = this.location.getTime() - gps_service.savedTimeout + prefs.getUserTimeOffset(this.listener.context);
        long l3 = System.currentTimeMillis() - gps_service.savedTimeout;

        // If the fix time and device time differ by more than 5 minutes, the device time is kept
        // and digital7 flags the mismatch. Otherwise the fix time is used.
        if (Math.abs(l3 - l5) > 300000L) {  // 5 мин расхождение времени системы и времени гпс
          gps_service.digital7 = 1;
          gps_timer.logAsync("Непр.время (" + simpleDateFormat1.format(Long.valueOf(l5)) + "), исп.время устр-ва (" + simpleDateFormat1.format(Long.valueOf(l3)) + ")", 0);
        } else {
          l3 = l5;
          gps_service.digital7 = 0;
        }

        long l7;
        // lastStamp is an offset from elapsedRealtime to server time, so lastStamp + l4 estimates
        // server time now. On a mismatch over 5 minutes, a fresh internet time renews the offset,
        // and l7 is backdated by the time the request took. If the fetch returns 0 or less, l7
        // stays at lastStamp + l4. With lastStamp 0, l7 is simply l3.
        if ((gps_service.lastStamp > 0L) && (Math.abs((l7 = gps_service.lastStamp + l4) - l3) > 300000L)) {  // 5 минут расхождение времени ПДА и времени сервера
          gps_service.digital7 = 1;
          long l8 = AppUtils.getInternetTime(this.listener.context);
          if (l8 > 0L) {
            gps_service.lastStamp = l8 - SystemClock.elapsedRealtime();
            l7 = l8 - (SystemClock.elapsedRealtime() - l4);
          }
          gps_timer.logAsync("Непр.дата,исп.инт-т: " + simpleDateFormat1.format(Long.valueOf(l3)), 0);
        } else {
          l7 = l3;
        }

        // Notification 17 follows digital7, but it is shown or cleared only when both notification
        // preferences are on.
        if (gps_service.digital7 == 1) {  // неправильное время/дату на телефоне/планшете
          if ((prefs.getTextNotification(this.listener.context)) && (prefs_notification.isNotificationWrongTime(this.listener.context))) {
            AppUtils.showNotification(this.listener.context, 17);
          }
        } else {
          if ((prefs.getTextNotification(this.listener.context)) && (prefs_notification.isNotificationWrongTime(this.listener.context))) {
            AppUtils.clearNotification(this.listener.context, 17);
          }
        }

        String str1 = simpleDateFormat1.format(Long.valueOf(l7));
        String str2 = simpleDateFormat2.format(Long.valueOf(l7));
        // lastCellFixTime is set to l4 further down for every fix that reaches this branch, so l6
        // is the time since the previous stored fix. The minutes in the log are truncated.
        long l6 = l4 - gps_service.lastCellFixTime;
        if (l6 / 1000L > 60L) {
          String str = "Без GPS " + Long.toString(l6 / 60000L) + " мин" + " [" + str1 + ", " + str2 + "]";
          gps_timer.logAsync(str, 0);
        }

        // Back-filling needs the preference off, a gap over 3 minutes that also exceeds interval +
        // retry, and a CellRecords buffer smaller than the BpS buffer size. It reads the newest
        // row with accuracy under 100 and its age in whole hours.
        if ((!prefs.getFixMinOffGps(this.listener.context)) && (l6 > 180000L) && (l6 > gps_service.gpsInterval + gps_service.retryInterval)) {
          if ((CellRecords.records == null) || (CellRecords.records.size() <= prefs_traker.getBpsBufferSize(this.listener.context) - 1)) {
            SQLiteDatabase localSQLiteDatabase = AppUtils.dbHelper.getReadableDatabase();
            String str = "SELECT fid,pLongitude,pLatitude,(strftime('%s','now','localtime')-strftime('%s',pStamp))/3600 AS t  FROM gps_log WHERE pAccuracy<100 ORDER BY fid DESC LIMIT 1;";
            Cursor localCursor = localSQLiteDatabase.rawQuery(str, null);
            try {
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
              localCursor.moveToFirst();
              int i = localCursor.getInt(0);
              double d4 = localCursor.getDouble(1);
              double d5 = localCursor.getDouble(2);
              int j = localCursor.getInt(3);
              double d6 = AppUtils.distance(d4, d5, this.location.getLongitude(), this.location.getLatitude());
              // Example: 1800 away and 5 h old copies the row; 3000 away logs "3км" through
              // integer division.
              if ((d6 < 2500.0D) && (j < 24)) {
                // на 3 минуты раньше
                String str3 = simpleDateFormat1.format(Long.valueOf(l7 - 180000L));
                String str4 = simpleDateFormat2.format(Long.valueOf(l7 - 180000L));

                // Two copies of the stored row are inserted. The first is timed 3 minutes before
                // l7, shifted +0.000005 in both coordinates, with speed 10. The second is timed 3
                // min 3 s before l7, shifted -0.000005, with speed 0. Both use satellite count 16,
                // the current status fields and a pStamp three minutes ago.
                gps_service.digital2 = 1;
                str = "INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pAccuracy,pSignal,pBattery,pSatCount,pStamp,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12) SELECT '"
                        + str4 + "','" + str3
                        + "',pLongitude+0.000005,pLatitude+0.000005,pAltitude,10,pBearing,pAccuracy,"
                        + Integer.toString(CellSignalListener.signalQuality) + "," + Integer.toString(battery.percent)
                        + ",16,datetime('now','-3 minutes','localtime'),0,"
                        + Integer.toString(gps_service.digital1) + "," + Integer.toString(gps_service.digital2)
                        + "," + Integer.toString(gps_service.gpsProviderOn) + ","
                        + Integer.toString(gps_service.networkOn) + "," + Double.toString(gps_service.scaledHomeValue)
                        + "," + Double.toString(gps_service.osVersionValue) + "," + Integer.toString(battery.plugged)
                        + "," + Integer.toString(gps_service.dinnerFlag) + ","
                        + Integer.toString(gps_service.digital3) + "," + Integer.toString(gps_service.featureFlag1)
                        + "," + Integer.toString(gps_service.featureFlag2) + ","
                        + Integer.toString(gps_service.cellChanged) + "," + Integer.toString(gps_service.digital5)
                        + "," + Integer.toString(gps_service.digital6) + ","
                        + Integer.toString(gps_service.digital7) + " FROM gps_log WHERE fid="
                        + Integer.toString(i) + ";";
                SQLiteDatabase sqlitedatabase = AppUtils.dbHelper.getWritableDatabase();
                sqlitedatabase.execSQL(str);
                gps_timer.logAsync("-3 мин (" + str3 + "), " + Integer.toString(i), 0);

                // DateFormat.format accepts a Number and uses its long value, so the double
                // behaves like millis here.
                String str5 = simpleDateFormat1.format(Double.valueOf(l7 - 183000.0D));

                str = "INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pAccuracy,pSignal,pBattery,pSatCount,pStamp,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12) SELECT '"
                        + simpleDateFormat2.format(Double.valueOf(l7 - 183000.0D)) + "','" + str5
                        + "',pLongitude-0.000005,pLatitude-0.000005,pAltitude,0,pBearing,pAccuracy,"
                        + Integer.toString(CellSignalListener.signalQuality) + "," + Integer.toString(battery.percent)
                        + ",16,datetime('now','-3 minutes','localtime'),0,"
                        + Integer.toString(gps_service.digital1) + "," + Integer.toString(gps_service.digital2)
                        + "," + Integer.toString(gps_service.gpsProviderOn) + ","
                        + Integer.toString(gps_service.networkOn) + "," + Double.toString(gps_service.scaledHomeValue)
                        + "," + Double.toString(gps_service.osVersionValue) + "," + Integer.toString(battery.plugged)
                        + "," + Integer.toString(gps_service.dinnerFlag) + ","
                        + Integer.toString(gps_service.digital3) + "," + Integer.toString(gps_service.featureFlag1)
                        + "," + Integer.toString(gps_service.featureFlag2) + ","
                        + Integer.toString(gps_service.cellChanged) + "," + Integer.toString(gps_service.digital5)
                        + "," + Integer.toString(gps_service.digital6) + ","
                        + Integer.toString(gps_service.digital7) + " FROM gps_log WHERE fid="
                        + Integer.toString(i) + ";";
                sqlitedatabase.execSQL(str);
              } else {
                if (d6 >= 2500.0D)
                  gps_timer.logAsync("Подст.невозм., до GPS: " + Integer.toString((int) d6 / 1000) + "км", 0);
                if (j >= 24)
                  gps_timer.logAsync("Подст.невозм., прошло: " + Integer.toString(j) + "ч", 0);
              }
            }
            } finally {
            // The cursor is closed in finally, so it is released whether or not a copy was
            // inserted.
            if (localCursor != null)
              localCursor.close();
            }
          } else {
            gps_timer.logAsync("Подст.невозможна, полн.кеш БпС", 0);
          }
        }

        // Updated whether or not back-filling happened, so the next fix measures its gap from now.
        gps_service.lastCellFixTime = l4;

        // Pushes the stop-emulation time forward from this fix.
        StopEmulator.lastTime = l4 + prefs_traker.getEmulateOnStopTime(this.listener.context);

        gps_service.digital2 = 1;

        // With no last visit or a non-expired one, automatic entry is tried at most once per 30 s.
        // Otherwise the expired visit is closed when the offer has a name without "dinner" and the
        // truncated distance exceeds twice its radius. Example: radius 50 and distance 120 closes
        // it.
        Reservation reservation = TradeDb.getLastVisit();
        if ((reservation == null) || (!reservation.isExpired())) {
          long l9 = l4 - GpsLocationListener.lastTradeCheckTime;
          if (prefs_trade.isAutomode(this.listener.context)) {
            if (l9 > 30000L) {
              double[] arrayOfDouble = new double[2];
              arrayOfDouble[0] = this.location.getLongitude();
              arrayOfDouble[1] = this.location.getLatitude();

              String clientCode = TradeDb.findNearestClientCode(arrayOfDouble, true);
              if (clientCode != null) {
                Reservation localReservation = TradeDb.startTradeVisit(clientCode, 3, "Автовход в ТТ;", true, arrayOfDouble);

                gps_timer.logAsync("Автовход в ТТ [" + clientCode + "]: " + Boolean.toString(localReservation != null), 0);
              }
              // The check time is renewed after each attempt even if no client was found, which
              // keeps lookups 30 s apart.
              GpsLocationListener.lastTradeCheckTime = l4;
            }
          }
        } else if ((prefs_trade.isAutomode(this.listener.context)) && (reservation.offer.name != null) && (!reservation.offer.name.contains("dinner")) && ((int) AppUtils.distance(reservation.offer.longitude, reservation.offer.latitude, this.location.getLongitude(), this.location.getLatitude()) > 2.0D * reservation.offer.radius)) {
          boolean bool1 = TradeDb.stopTradeVisit(reservation.slot, "Время выхода из ТТ посчитано автоматически (GPS);");
          gps_timer.logAsync("Автовыход из ТТ [" + reservation.offer.name + "] (GPS): " + Boolean.toString(bool1), 0);
        }

        // With more than 3 samples, up to two leading zero speeds are removed from both lists at
        // the same index.
        if ((GpsLocationListener.speeds.size() > 3) && (GpsLocationListener.speedTimes.size() > 3)) {
          if (((Float) GpsLocationListener.speeds.get(0)).floatValue() == 0.0D) {
            GpsLocationListener.speeds.remove(0);
            GpsLocationListener.speedTimes.remove(0);
          }
          if (((Float) GpsLocationListener.speeds.get(0)).floatValue() == 0.0D) {
            GpsLocationListener.speeds.remove(0);
            GpsLocationListener.speedTimes.remove(0);
          }
        }

        // average speed over samples taken within the last GPS interval
        float f3 = 0.0F;
        int i2 = 0;
        // Only samples newer than one gpsInterval count. Example: interval 60000 with samples at
        // now-70000, now-30000 (20) and now-10000 (40) gives i2 = 2 and an average of 30 km/h; i2
        // = 0 leaves 0.
        for (int k = 0; k < GpsLocationListener.speeds.size(); k++) {
          if (((Long) GpsLocationListener.speedTimes.get(k)).longValue() > l4 - gps_service.gpsInterval) {
            i2 += 1;
            f3 = ((Float) GpsLocationListener.speeds.get(k)).floatValue() + f3;
          }
        }
        double d = 0.0D;
        if (i2 > 0)
          d = f3 / i2;
        DecimalFormat localDecimalFormat = new DecimalFormat("#0.0");
        // The log suffix holds the average, the total and used sample counts, and the
        // instantaneous km/h; "\\" prints a literal backslash.
        String str = ", " + localDecimalFormat.format(d) + " км\\ч [" + Integer.toString(GpsLocationListener.speeds.size()) + ":" + Integer.toString(i2) + "], " + localDecimalFormat.format(d3) + " км\\ч";
        if (this.location.hasAccuracy())
          str = str + "; Точность=" + Integer.toString((int) this.location.getAccuracy());
        // Both lists are emptied after each stored fix, so the next average uses only newer
        // samples.
        GpsLocationListener.speeds.clear();
        GpsLocationListener.speedTimes.clear();
        // An average above 5 km/h counts as motion for MotionDetector; log code 2173 is used only
        // when the accelerometer time preference is positive.
        if (d > 5.0D) {
          MotionDetector.lastMotionTime = l4;
          if (prefs_traker.getAccelTimeGPS(this.listener.context) > 0L)
            gps_timer.logAsync(Integer.toString((int) d) + " км/ч, дернем аксель", 2173);
        }
        // The satellite-count column receives gpsFailCount, or gpsStopCount when FixMinOffGps is
        // set.
        String s1 = Integer.toString(gps_service.gpsFailCount);
        String s2 = s1;
        if (prefs.getFixMinOffGps(this.listener.context)) {
          s2 = Integer.toString(gps_service.gpsStopCount);
        }
        // s3 is written to both isSend and isSendNewWeb. Outliers (altitude below -20, accuracy
        // over 100 or average over 180) get 1.
        String s3 = "0";
        if ((d7 < -20.0D) || (d8 > 100.0D) || (d > 180.0D)) {
          gps_timer.logAsync("Выброс", 0);
          s3 = "1";
        } else if ((prefs_traker.isStopFilterEnabled(this.listener.context)) && (d < prefs_traker.getGpsStopVelocity(this.listener.context)) && (AppUtils.isInStopZone(this.listener.context, this.location.getLongitude(), this.location.getLatitude()))) {
          d = 0.0D;
          s3 = "1";
          Double localDouble = AppUtils.queryDouble(AppUtils.dbHelper, "SELECT pSpeed FROM gps_log ORDER BY fid DESC LIMIT 1");
          if ((localDouble != null) && !(localDouble.doubleValue() > 0.0D)) {
            Integer localInteger = AppUtils.queryInt(AppUtils.dbHelper, "SELECT CASE WHEN pStamp<datetime('now','localtime','-3 minutes') THEN 1 ELSE 0 END FROM gps_log WHERE pAccuracy<>1000 ORDER BY fid DESC LIMIT 1");
            if ((localInteger != null) && (localInteger.intValue() != 1)) {
              d8 = 1000.0D;
              gps_timer.logAsync("Стоянка продолжена", 0);
            } else {
              s3 = "0";
              gps_timer.logAsync("Стоянка продолжена, шлем", 0);
            }
          } else {
            s3 = "0";
            gps_timer.logAsync("Стоянка начата", 0);
          }
        } else if ((prefs_traker.isStopFilterEnabled(this.listener.context)) && (d >= prefs_traker.getGpsStopVelocity(this.listener.context))) {
          SellRecord sellrecord = AppUtils.querySellRecord(AppUtils.dbHelper, " ORDER BY fid DESC LIMIT 1");
          if ((sellrecord != null) && (sellrecord.getValue() == 0.0D)) {
            gps_timer.logAsync("Стоянка окончена", 0);
            SQLiteDatabase sqlitedatabase = AppUtils.dbHelper.getWritableDatabase();
            sqlitedatabase.execSQL("UPDATE gps_log SET isSend=0, isSendNewWeb=0 WHERE fid=" + sellrecord.getFid());
          }
        }

        // pSpeed stores km/h divided by 1.852, i.e. knots; example 37.04 km/h becomes 20.0. pStamp
        // is the local "now", while pTime and pDate come from l7.
        String str6 = "INSERT INTO gps_log (pStamp,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pTime,pDate,pAccuracy,pSignal,pBattery,pSatCount,isSend,isSendNewWeb,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12)" + " VALUES (datetime('now','localtime'),"
                + Double.toString(this.location.getLongitude()) + "," + Double.toString(this.location.getLatitude()) + ","

                + Double.toString(d7)

                + "," + Double.toString(d / 1.852D) + "," + Double.toString(d1) + ",'" + str1 + "','" + str2 + "'," + Double.toString(d8) + "," + Integer.toString(CellSignalListener.signalQuality) + "," + Integer.toString(battery.percent) + "," + s2 + "," + s3 + "," + s3 + "," + Integer.toString(gps_service.digital1) + "," + Integer.toString(gps_service.digital2) + "," + Integer.toString(gps_service.gpsProviderOn) + "," + Integer.toString(gps_service.networkOn) + "," + Double.toString(gps_service.scaledHomeValue) + "," + Double.toString(gps_service.osVersionValue) + "," + Integer.toString(battery.plugged) + "," + Integer.toString(gps_service.dinnerFlag) + "," + Integer.toString(gps_service.digital3) + "," + Integer.toString(gps_service.featureFlag1) + "," + Integer.toString(gps_service.featureFlag2) + "," + Integer.toString(gps_service.cellChanged) + "," + Integer.toString(gps_service.digital5) + "," + Integer.toString(gps_service.digital6) + "," + Integer.toString(gps_service.digital7) + ");";

        try {
          // Any "NaN" produced by Double.toString is logged and replaced with 0, so the statement
          // stays valid SQL.
          if (str6.contains("NaN")) {
            String str3 = "У Вас NaN: " + str6;
            gps_timer.logAsync(str3, 0);
            str6 = str6.replace("NaN", "0");
          }
          SQLiteDatabase sqlitedatabase = AppUtils.dbHelper.getWritableDatabase();
          sqlitedatabase.execSQL(str6);

          // The move filter compares against the last fix actually stored, so this is updated only
          // after the insert succeeds.
          if (prefs_traker.isMoveFilterEnabled(this.listener.context)) {
            GpsLocationListener.lastFilteredLocation = this.location;
          }

          if (l1 > 0L) {
            gps_timer.logAsync("GPS за " + Long.toString(l1) + " сек" + str, 0);
          } else {
            gps_timer.logAsync("GPS получ." + str, 0);
          }

          try {
            // A new CacheManager starts only when none exists or the current one is not RUNNING,
            // so uploads do not overlap.
            if ((gps_service.cacheManager == null) || (gps_service.cacheManager.getStatus() != AsyncTask.Status.RUNNING)) {
              gps_service.cacheManager = new CacheManager(this.listener.context);
              gps_service.cacheManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
          } catch (Exception localException) {
            gps_timer.logAsync("Ош.отправим сразу же: " + localException.getLocalizedMessage(), 0);
          }
        } catch (Throwable throwable) {
          // Insert failures are logged with code 171, and the steps after this block still run.
          gps_timer.logAsync("Ош. вставки коорднат: " + throwable.getLocalizedMessage(), 171);
        }

        // In mode 2 GPS runs only until one fix is stored: updates are removed and an alarm is
        // scheduled for the next interval.
        if (gps_service.gpsMode == 2) {
          if (gps_service.locationManager != null) {
            gps_service.locationManager.removeUpdates(gps_service.gpsListener);
            gps_timer.logAsync("Стоп GPS (на интервал)", 0);
            gps_service.gpsRequested = false;
          } else {
            gps_timer.logAsync("GPS не остановился!", 0);
          }
          gps_service.scheduleGpsAlarm(this.listener.context, gps_service.gpsInterval, 2500L);
        }

        // In mode 1 updates keep running, and only the next retry time is set.
        if (gps_service.gpsMode == 1) {
          gps_service.nextRetryTime = l4 + gps_service.retryInterval;
        }

        if (CellRecords.records != null) {
          // A buffer at or over the BpS size is replayed statement by statement; then it is
          // cleared either way. Example: size 5 with 5 entries flushes them; 3 entries are
          // discarded.
          if (CellRecords.records.size() > prefs_traker.getBpsBufferSize(this.listener.context) - 1) {
            Iterator localIterator = CellRecords.records.iterator();
            while (localIterator.hasNext()) {
              str6 = (String) localIterator.next();
              SQLiteDatabase sqlitedatabase = AppUtils.dbHelper.getWritableDatabase();
              sqlitedatabase.execSQL(str6);
            }
            gps_timer.logAsync("БпС >=" + Integer.toString(prefs_traker.getBpsBufferSize(this.listener.context)) + ", отпр.весь кеш эмул.!", 0);
          }
          if (CellRecords.records.size() > 0) {
            gps_timer.logAsync("БпС кеш (" + Integer.toString(CellRecords.records.size()) + ") стерт", 0);
          }
          CellRecords.records.clear();
        }

        // The fix has been fully handled at this point.
        return;
      }
    }
    catch(Throwable throwable)
    {
      // Catches anything thrown outside the insert block, including back-filling and the
      // trade-visit calls, and logs it with code 170.
      gps_timer.logAsync("Ошибка получ. коорднат: " + throwable.getLocalizedMessage(), 170);
    }
  }
}
