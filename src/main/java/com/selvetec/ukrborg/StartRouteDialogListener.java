/*
 * Runs when the user confirms starting a route. It logs event code 0 to tasks_ub_log, reloads the
 * last event on the thread pool, starts the tracker only when both the tracker preference and
 * home.trackerEnabled are set, and then raises FULL_UPDATE_UB.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs;

final class StartRouteDialogListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menuListener;

    StartRouteDialogListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Unquoted, so SQLite stores the UTC time at which the row is inserted.
        final String time = "datetime('now')";
        AppUtils.tradeDbHelper
                .getWritableDatabase()
                .execSQL(
                        "INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES ("
                                + time + "," + Integer.toString(0) + ",0);");

        final LastEventLoader lastEventUpdater = new LastEventLoader(menuListener.activity);
        lastEventUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // запускаем тракер, если используется
        if (prefs.getUseTracker(menuListener.activity) && home.trackerEnabled)
            AppUtils.startTracker(menuListener.activity.getApplicationContext());
        // Set on every confirmation, whether or not the tracker was started.
        AppUtils.setBooleanPref(menuListener.activity, "FULL_UPDATE_UB", true);
    }
}
