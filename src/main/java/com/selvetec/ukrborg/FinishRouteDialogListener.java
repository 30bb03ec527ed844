/*
 * Runs when the user accepts the finish-route prompt. It writes event code 1 to tasks_ub_log,
 * reloads the last event on the thread pool, stops gps_service, and then starts etap_2_service
 * with command 10.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;

final class FinishRouteDialogListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menuListener;

    FinishRouteDialogListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The text is joined into the SQL unquoted, so SQLite evaluates datetime('now') and stores
        // the UTC time of the insert. The start-route listener logs code 0 in the same way.
        final String time = "datetime('now')";
        AppUtils.tradeDbHelper
                .getWritableDatabase()
                .execSQL(
                        "INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES ("
                                + time + "," + Integer.toString(1) + ",0);");

        final LastEventLoader lastEventUpdater = new LastEventLoader(menuListener.activity);
        // THREAD_POOL_EXECUTOR lets the load run alongside other tasks rather than waiting in the
        // serial queue.
        lastEventUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // останавливаем сервис тракера
        menuListener.activity.stopService(new Intent(menuListener.activity
                .getApplicationContext(), gps_service.class));

        // An explicit intent with a command extra; the service reads the value 10 from "command".
        final Intent trackerIntent = new Intent(menuListener.activity.getApplicationContext(),
                etap_2_service.class);
        trackerIntent.putExtra("command", 10);
        menuListener.activity.startService(trackerIntent);
    }
}
