/*
 * Sends unsent GPS log rows to the servers on a background thread and sets the service's wait
 * time. Two separate channels read the same gps_log table: one by isSend, taking up to the 100
 * newest rows, the other by isSendNewWeb, taking 8 or 16 newest rows depending on the tracker
 * protocol. A batch goes out only when the unsent count reaches the accumulation threshold and the
 * allowed network is up. The combined unsent count is saved to preferences and
 * gps_service.defaultTimeout is set from what the second channel did; the task returns null.
 */
package com.selvetec.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.FlashPacket;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_traker;

public final class CacheManager extends AsyncTask<Object, Void, Integer> {

    private Context context = null;

    public CacheManager(final Context context)
    {
        this.context = context;
    }

    private Integer runCache()
    {
        AppUtils.init(context);

        prefs.updateTrackerServerEnables(context);

        // 30000 ms is the default wait; only a batch attempt on the second channel lowers it to
        // 2000 ms.
        int timeout = 30000;

        try {
            String sql;
            Cursor cr;
            long toSend = 0;
            long toSendNew = 0;

            // Read once, so both channel gates compare against the same instant.
            long elapsedTime = SystemClock.elapsedRealtime();

            // The first channel runs only when primaryFlag is set and the current elapsed realtime
            // is past gps_service.lastFixTime.
            if (home.primaryFlag && elapsedTime > gps_service.lastFixTime) {
                sql = "SELECT COUNT(*) FROM gps_log WHERE isSend = 0 LIMIT 1";
                cr = AppUtils.dbHelper.getReadableDatabase().rawQuery(sql, null);
                cr.moveToFirst();
                toSend = cr.getLong(0);
                cr.close();

                if (toSend > 0) {
                    // Newest rows first (fid DESC), at most 100 per run; older rows wait for later
                    // runs.
                    sql = "SELECT fid,pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pSatCount,pSignal,pBattery,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12 FROM gps_log WHERE isSend = 0 ORDER BY fid DESC LIMIT 100";
                    cr = AppUtils.dbHelper.getReadableDatabase().rawQuery(sql, null);

                    if (cr.getCount() > 0) {
                        // Example: 5 unsent rows with a threshold of 10 send nothing this run, but
                        // the count is still saved below.
                        if (toSend >= prefs_traker.getGPSPaketAccum(context)) {
                            // Any network is used when internet is allowed and Wi-Fi-only is off;
                            // in Wi-Fi-only mode a Wi-Fi connection is required. The 0 selects the
                            // first channel in sendSentences.
                            if (prefs_traker.isInternetUsed(context) && !prefs_traker.isWifiOnly(context) && AppUtils.isNetworkAvailable(context)) {
                                FlashPacket.sendSentences(cr, gps_service.lastStatus, 0, context);
                            } else if (prefs_traker.isWifiOnly(context) && AppUtils.isWifiConnected(context)) {
                                FlashPacket.sendSentences(cr, gps_service.lastStatus, 0, context);
                            }
                        }
                    }

                    cr.close();
                }
            }

            if (home.secondaryFlag && elapsedTime > gps_service.lastCellTime) {
                sql = "SELECT COUNT(*) FROM gps_log WHERE isSendNewWeb = 0 LIMIT 1";
                cr = AppUtils.dbHelper.getReadableDatabase().rawQuery(sql, null);
                cr.moveToFirst();
                toSendNew = cr.getLong(0);
                cr.close();

                if (toSendNew > 0) {
                    // Protocol 1 takes 16 rows and sends them with sendPackets; any other protocol
                    // takes 8 and uses sendSentences with channel 1.
                    String count = prefs.getTrackerProtocol(context) == 1 ? "16" : "8";

                    sql = "SELECT fid,pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pSatCount,pSignal,pBattery,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12 FROM gps_log WHERE isSendNewWeb = 0 ORDER BY fid DESC LIMIT " + count;

                    cr = AppUtils.dbHelper.getReadableDatabase().rawQuery(sql, null);

                    if (cr.getCount() > 0) {

                        if (toSendNew >= prefs_traker.getGPSPaketAccum(context)) {

                            if (prefs_traker.isInternetUsed(context) && !prefs_traker.isWifiOnly(context) && AppUtils.isNetworkAvailable(context)) {

                                if (prefs.getTrackerProtocol(context) == 1) {
                                    FlashPacket.sendPackets(cr, context);
                                } else {
                                    FlashPacket.sendSentences(cr, gps_service.lastStatus, 1, context);
                                }

                            } else if (prefs_traker.isWifiOnly(context) && AppUtils.isWifiConnected(context)) {

                                if (prefs.getTrackerProtocol(context) == 1) {
                                    FlashPacket.sendPackets(cr, context);
                                } else {
                                    FlashPacket.sendSentences(cr, gps_service.lastStatus, 1, context);
                                }
                            }

                            // Set whenever the threshold is met, even if neither network branch
                            // sent anything, so the next run comes after 2 s instead of 30 s.
                            timeout = 2000; //<-- БЫСТРЕЕ

                        }
                    }

                    // Closed here whether or not a batch was sent.
                    if (cr != null && !cr.isClosed()) {
                        cr.close();
                    }
                }
            } else {
                // Reached when the second channel is off or gated, so the wait stays at 30000 ms.
                timeout = 30000;
            }

            // The saved count is the sum of both channels' unsent rows; a skipped channel adds 0.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("TO_SEND_REC_COUNT", toSendNew + toSend)
                    .commit();
        } catch (Exception ex) {
            // Failures are only logged; the timeout below is still written with whatever value was
            // set before the exception.
            gps_timer.logAsync("Ош.AsyncTaskSendSQL: " + ex.getLocalizedMessage(), 0);
        }

        // Written to a static field of gps_service, where code outside this task can read it.
        gps_service.defaultTimeout = timeout;

        return null;
    }

    @Override
    protected final Integer doInBackground(Object... objects) {
        return runCache();
    }
}
