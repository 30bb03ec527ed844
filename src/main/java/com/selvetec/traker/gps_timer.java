/*
 * Holds static schedule deadlines and logging helpers. As a BroadcastReceiver, it hands each
 * broadcast to a TimerReceiverRunnable on a new thread. writeLog inserts one line into sean_log.
 * logAsync wraps a message in a LogRecordSimpleTask and keeps that work off the main thread.
 */
package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

public class gps_timer extends BroadcastReceiver {

    /**
     * Each next* value is an elapsedRealtime deadline fixed when the class loads, staggered from 2
     * to 85 seconds after that moment.
     */
    public static long nextFixTime = SystemClock.elapsedRealtime() + 20000;
    public static long nextLogTime = SystemClock.elapsedRealtime() + 20000;
    public static long nextSyncTime = SystemClock.elapsedRealtime() + 25000;
    public static long nextUploadTime = SystemClock.elapsedRealtime() + 75000;
    public static long nextCheckTime = SystemClock.elapsedRealtime() + 85000;
    public static long nextPollTime = SystemClock.elapsedRealtime() + 10000;
    public static long nextSmsTime = SystemClock.elapsedRealtime() + 60000;
    public static long nextPhotoTime = SystemClock.elapsedRealtime() + 60000;
    public static long nextBatteryTime = SystemClock.elapsedRealtime() + 60000;
    public static long nextPingTime = SystemClock.elapsedRealtime() + 2000;

    public static void writeLog(String pText) {
        try {
            // Text over 512 characters is cut to 512, except when home.serverIndex is 26, which
            // keeps full length.
            if (pText.length() > 512
                    && home.serverIndex != 26)
                pText = pText.substring(0, 512);

            // Doubling single quotes keeps the text inside the SQL string literal; for example,
            // it's becomes it''s.
            pText = pText.replace("'", "''");
            boolean isError = home.useAltServer;

            // Empty text inserts nothing; any exception, including one from a null pText, is
            // discarded silently.
            if (pText.length() > 0) {
                AppUtils.dbHelper.getWritableDatabase().execSQL(
                        "INSERT INTO sean_log(pTime, pText) VALUES(datetime('now','localtime'),'"
                                + pText + "');");
            }

        } catch (Exception e) {
        }

        return;
    }

    public static void logAsync(String str, int logFlags) {
        try {
            Runnable task = new LogRecordSimpleTask(str, logFlags);

            // On the main thread the task gets its own new thread so the caller is not blocked; on
            // any other thread it runs synchronously.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread thread = new Thread(task);
                thread.start();
            } else {
                task.run();
            }
        } catch (Throwable u) {
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // onReceive returns at once while the runnable continues on its own thread.
        Thread timerThread = new Thread(new TimerReceiverRunnable(this, context));
        timerThread.start();
    }
}
