/*
 * Starts a one-off background upload exchange when its alarm fires, or reschedules itself 30
 * seconds later when it cannot start now. It skips the checks the periodic receiver makes on the
 * screen, on pending documents and on the background setting being 0. The WiFi-only rule applies
 * only when that setting is 1. An exchange already running in JournalActivity.currentTask ends the
 * call without scheduling a retry.
 */
package com.welmedor.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.task.FtpExchangeTask;

public class AlarmReceiverOnce extends BroadcastReceiver {

    public AlarmReceiverOnce() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppUtils2.dbHelper == null) AppUtils2.dbHelper = new SelvetecDbHelper(context.getApplicationContext());

        // Returns without rescheduling, so this request is dropped while another exchange runs.
        if(JournalActivity.currentTask != null && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, уже идет обмен...", context);
            return;
        }
        if(!AppUtils2.isNetworkAvailable(context)) {
            AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, нет интернет...", context);
        }
        else if(PrefsTrade.getBackgroundExchange(context) == 1 && !AppUtils2.isWifiConnected(context)) {
            AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, нет WiFi...", context);
        } else {
            AppUtils2.sendLogInBackground("Фон.вЫгрузка из 1С!", context);
            // The task is kept in the shared slot, so later receivers see the exchange as running.
            JournalActivity.currentTask = new FtpExchangeTask(context, "To1C.zip", false);
            JournalActivity.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // exchange could not start now, retry in 30 seconds
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each retry reuse one pending intent, so
        // repeated failures keep a single queued alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiverOnce.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // The exact and idle-allowed alarm methods are called by reflection. Any failure
                // falls to the catch below, and then no retry is scheduled.
                am.getClass().getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class).invoke(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 1000L, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.getClass().getMethod("setExact", int.class, long.class, PendingIntent.class).invoke(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 1000L, pendingIntent);
            } else {
                // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device when it fires.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 1000L, pendingIntent);
            }
            AppUtils2.sendLogInBackground("Снова обмен через 30 sec!!", context);
        } catch (Exception e) {
            AppUtils2.sendLogInBackground("AlarmReceiverOnce: ош. повторного обмена!", context);
        }
    }
}
