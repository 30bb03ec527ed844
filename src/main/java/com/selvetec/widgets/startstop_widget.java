/*
 * Drives the start/stop tracker widget. refreshWidgets redraws every instance from the gps_service
 * running state, the unsent-record counter and the last distance. Clicks come back as broadcasts
 * that onReceive turns into widget_dialog_activity launches, and onReceive also restarts the
 * tracker when the SERVICE_TRACKER_RUN setting is 1 but the service is not running.
 */
package com.selvetec.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.SelvetecDbHelper;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_traker;

public class startstop_widget extends AppWidgetProvider {

    /**
     * Refresh all appWidgetIds for a widget.
     */
    private static void refreshWidgets(Context context) {
        // The ids are looked up here, so callers such as onReceive need no id list.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidgets(context, appWidgetManager,
                appWidgetManager.getAppWidgetIds(new ComponentName(context, startstop_widget.class)));
    }

    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                                      int[] appWidgetIds) {

        Intent toggleIntent = new Intent(context, startstop_widget.class);
        toggleIntent.setAction("com.selvetec.traker.ACTION_STARTSTOP_WIDGET");
        // onReceive opens the dialog only when this extra is true.
        toggleIntent.putExtra("toggle", true);
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE);

        // The action differs from the toggle intent, so this is a separate PendingIntent even
        // though both use request code 0.
        Intent distanceIntent = new Intent(context, startstop_widget.class);
        distanceIntent.setAction("com.selvetec.traker.ACTION_FASTDISTANCE_WIDGET");
        PendingIntent distancePendingIntent =
                PendingIntent.getBroadcast(context, 0, distanceIntent, PendingIntent.FLAG_IMMUTABLE);

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_startstop);

            // If the service is running, the button shows pause and the icon colour depends on
            // gpsStopCount: 3 or more gives the normal icon, and 2 or less gives orange. If it is
            // stopped, the button shows fast-forward and the icon is red.
            if (AppUtils.isServiceRunning(context, gps_service.class)) {
                views.setImageViewResource(R.id.imageTrackerButton, android.R.drawable.ic_media_pause);
                if (gps_service.gpsStopCount > 2)
                    views.setImageViewResource(R.id.imageIcon, R.drawable.icon);
                else
                    views.setImageViewResource(R.id.imageIcon, R.drawable.icon_orange);
            } else {
                views.setImageViewResource(R.id.imageTrackerButton, android.R.drawable.ic_media_ff);
                views.setImageViewResource(R.id.imageIcon, R.drawable.icon_red);
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A value of -1 stands for a missing key, and the counter is then shown blank; 0 is
            // displayed as "0".
            long recCount = sp.getLong("TO_SEND_REC_COUNT", -1);

            if (recCount > -1)
                views.setTextViewText(R.id.textViewCounter, Long.toString(recCount));
            else
                views.setTextViewText(R.id.textViewCounter, "");

            views.setOnClickPendingIntent(R.id.imageTrackerButton, togglePendingIntent);

            if (prefs_traker.isWidgetMileage(context)) {
                String sMileage = sp.getString("LAST_DISTANCE", "");

                // The stored value is treated as metres and rounded to whole km: "12345.6" gives
                // 12.3456, which rounds to "12 km", and "12500" gives 12.5, which rounds to "13
                // km". Text that is not a number leaves textViewKm unchanged.
                if (AppUtils.isNumber(sMileage)) {
                    double dMileage = Double.parseDouble(sMileage);
                    long mileage = Math.round(dMileage / 1000);
                    String sKM = Long.toString(mileage);
                    views.setTextViewText(R.id.textViewKm, sKM + " km");
                }
                // The icon only becomes clickable for fast distance when the mileage preference is
                // on.
                views.setOnClickPendingIntent(R.id.imageIcon, distancePendingIntent);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Handles the widget's button clicks and restarts the tracker if it should be running.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both static helpers are created on demand, since this receiver can be the first
        // component to run.
        if (AppUtils.dbHelper == null)
            AppUtils.dbHelper = new SelvetecDbHelper(context);

        if (AppUtils.tradeDbHelper == null)
            AppUtils.tradeDbHelper = new TradeDbHelper(context);

        if ("com.selvetec.traker.ACTION_STARTSTOP_WIDGET".equals(intent.getAction())) {
            boolean toggle = intent.getBooleanExtra("toggle", false);
            // NEW_TASK is required to start an activity from a receiver's context. The dialog
            // opens with STARTSTOP_SERVICE.
            if (toggle) {
                Intent serviceIntent = new Intent(context, widget_dialog_activity.class);
                serviceIntent.setAction("STARTSTOP_SERVICE");
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(serviceIntent);
            }
        } else if ("com.selvetec.traker.ACTION_FASTDISTANCE_WIDGET".equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, widget_dialog_activity.class);
            serviceIntent.setAction("FAST_DISTANCE");
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(serviceIntent);
            // The fast-distance tap returns here, so it skips the restart check and the refresh
            // below.
            return;
        }

        // if not running and enabled - re-schedule
        if (!AppUtils.isServiceRunning(context, gps_service.class)
                && AppUtils.getIntSetting(context, "SERVICE_TRACKER_RUN") == 1) {
            gps_timer.logAsync("Сон/антивирус, включение!", 0);
            AppUtils.startTracker(context);
        }

        // Refresh all widgets
        refreshWidgets(context);
    }

    /**
     * onReceive does not call super.onReceive, so the standard update broadcast is handled by the
     * refresh at the end of onReceive rather than by this method.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The given ids are not used; every instance of the provider is redrawn.
        refreshWidgets(context);
    }
}
