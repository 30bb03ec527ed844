/*
 * Handles the check button of an agent_ub_job activity and branches on the label's current text.
 * For check-in on an existing task, it logs event code 2 in tasks_ub_log, reloads the last event
 * in the background and restarts GPS tracking if no recent position is found. When there is no
 * task, it creates a local tasks_ub row from the two spinners, logs the same event and finishes
 * the activity. For check-out, it hands control to the activity's status dialog.
 */
package com.selvetec.ukrborg;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.selvetec.other.NamedItem;
import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;

final class CheckButtonListener implements View.OnClickListener {
    final agent_ub_job activity;

    CheckButtonListener(final agent_ub_job _activity) {
        super();
        activity = _activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.checkLabel.getText().toString().equalsIgnoreCase(activity.getString(R.string.check_in))) {
            if (activity.taskId != 0) {
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime(\'now\'),"
                        + Integer.toString(2) + "," + Integer.toString(activity.taskId) + ");");

                // The lookup runs on the thread pool, so the click does not wait for it.
                new LastEventLoader(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);

                // A null from getPosition(99, 3) means there is no usable fix. In that case the
                // GPS service is stopped, the tracker is started again and the user is told a GPS
                // search is running; otherwise only a log line is written.
                if (AppUtils.getPosition(99, 3) == null) {
                    activity.stopService(new Intent(activity, gps_service.class));
                    gps_timer.logAsync("Принуд. поиск GPS (рестарт УБ)", 0);
                    AppUtils.startTracker(activity);
                    AppUtils.showMessage(activity, activity.getString(R.string.layout_main_search)+" "+activity.getString(R.string.layout_main_source_gps), true);
                } else
                    gps_timer.logAsync("Поиск GPS не треб. (УБ)", 0);
            } else {
                Integer existingTaskId = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT id FROM tasks_ub ORDER BY id ASC LIMIT 1");
                // Each task created on the device gets an id one below the smallest existing id.
                // If the smallest is -4, the new id is -5; if the table is empty or its smallest
                // id is positive, -1 is used.
                Integer taskId = existingTaskId != null && existingTaskId <= 0 ? (existingTaskId - 1) : -1;

                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO tasks_ub (id,debt_id,user_task_id,begin,end,type,info,status,priority) VALUES ("
                    + Integer.toString(taskId)
                    + ","
                    + ((NamedItem)activity.idSpinner.getSelectedItem()).getCode()
                    + ",0,"
                    + "datetime('now','localtime'),"
                    + "datetime('now','localtime','+1 hour'),"
                    + ((NamedItem)activity.typeSpinner.getSelectedItem()).getCode()
                    + ",'Задание создано работником в '||strftime('%H:%M:%S %d.%m.%Y','now','localtime'),3,2)");

                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES ("
                    + "datetime('now'),"
                    + Integer.toString(2)
                    + ","
                    + Integer.toString(taskId)
                    + ");");

                AppUtils.showMessage(activity.getApplicationContext(), activity.getString(R.string.check_in)+" - "+activity.getString(android.R.string.ok), true);
                activity.finish();
            }
        }
        // This check follows the check-in branch instead of being its else, so a label that
        // matches neither string does nothing.
        if (activity.checkLabel.getText().toString().equalsIgnoreCase(activity.getString(R.string.check_out)))
            activity.showStatusDialog();
    }
}
