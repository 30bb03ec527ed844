/*
 * Handles the main button of the widget dialog by matching the dialog's comment text. Text
 * containing finish_route stops the tracker, and text containing start_route starts it and
 * schedules the commands_timer alarm. The lower-cased distance_covered text runs LastDistanceTask
 * and leaves the dialog open. The finish check comes first, so text holding both route labels
 * counts as a finish.
 */
package com.selvetec.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.selvetec.sync.LastDistanceTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.commands_timer;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.prefs_traker;

final class WidgetDialogButtonListener implements View.OnClickListener {
    final widget_dialog_activity activity;

    WidgetDialogButtonListener(widget_dialog_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent serviceIntent = new Intent(activity, gps_service.class);
        if (activity.commentView.getText().toString()
                .contains(activity.getString(R.string.finish_route))) {
            // stopping tracker
            AlarmManager alarmMgr = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);
            // The cancel only matches an alarm registered with an equal PendingIntent: a broadcast
            // to gps_service with request code 0.
            alarmMgr.cancel(PendingIntent.getBroadcast(activity, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE));
            activity.stopService(serviceIntent);
            // digital6 is 1 only for the duration of the setTracking call and is reset to 0
            // straight after it.
            gps_service.digital6 = 1;
            AppUtils.setTracking(activity, true);
            gps_service.digital6 = 0;
            // start fast distance measure
            if (prefs_traker.isWidgetMileage(activity)) {
                Intent distanceIntent = new Intent(activity, widget_dialog_activity.class);
                distanceIntent.setAction("FAST_DISTANCE");
                distanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(distanceIntent);
            }
        } else if (activity.commentView.getText().toString()
                .contains(activity.getString(R.string.start_route))) {
            // start tracker
            AppUtils.startTracker(activity);
            // digital5 is raised around setTracking in the same way, so it reads 1 only during
            // that call.
            gps_service.digital5 = 1;
            AppUtils.setTracking(activity, false);
            gps_service.digital5 = 0;
            // setup command_timer intent
            Intent alarmIntent = new Intent(activity.getApplicationContext(),
                    commands_timer.class);
            alarmIntent.setAction("com.selvetec.tracker.COMMAND_INTENT");
            PendingIntent pending = PendingIntent.getBroadcast(activity.getApplicationContext(),
                    0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            // first run after a minute, then every 10 minutes
            AlarmManager alarmManager = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. 60
            // * 1000 = 60000 ms sets the first run and 600 * 1000 = 600000 ms sets the period.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 60 * 1000, 600 * 1000, pending);
        } else if (activity.commentView.getText().toString()
                .contains(activity.getString(R.string.distance_covered).toLowerCase())) {
            LastDistanceTask task = new LastDistanceTask(activity,
                    true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Returning early keeps the dialog open while the task runs; this branch is the only
            // one that skips finish.
            return;
        }

        // Reached after either route branch and also when the text matches none of the three
        // labels.
        activity.finish();
    }
}
