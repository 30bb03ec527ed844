/*
 * Provides the alarm widget, with an SOS button and two buttons that open activities. onUpdate
 * wires the SOS button to a broadcast back to this provider, and onReceive acts on that broadcast
 * by starting the tracker and sending "com.send.sos". Both callbacks create the shared database
 * helper if it is missing and log any exception instead of rethrowing it.
 */
package com.selvetec.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.SelvetecDbHelper;
import com.selvetec.traker.etap_2;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs;
import com.selvetec.traker.selvetec;

public class alarm_widget extends AppWidgetProvider {

    /**
     * Action strings are compared with equals. Only SOS_ACTION is checked in this class.
     */
    public static String SOS_ACTION = "ActionReceiverWidgetSOS";
    public static String TRACKER_ACTION = "ActionReceiverWidgetTracker";
    public static String CONTROLLER_ACTION = "ActionReceiverWidgetController";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches standard widget broadcasts, such as updates, to onUpdate
        // before the SOS check.
        super.onReceive(context, intent);

        try {
            // A receiver can run before any activity has set the static helper, so it is created
            // here on first need.
            if (AppUtils.dbHelper == null)
                AppUtils.dbHelper = new SelvetecDbHelper(context);

            String action = intent.getAction();

            // With the tracker preference off, a tap on SOS does nothing; with it on, the tracker
            // starts before the SOS broadcast is sent.
            if (SOS_ACTION.equals(action) && prefs.getUseTracker(context)) {
                AppUtils.startTracker(context);
                context.sendBroadcast(new Intent("com.send.sos"));
            }
        } catch (Exception e) {
            // Failures are only logged, with code 176, and the widget stays as it was.
            gps_timer.logAsync("Ошибка виджета onReceive", 176);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            if (AppUtils.dbHelper == null)
                AppUtils.dbHelper = new SelvetecDbHelper(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_message);

            // An explicit intent to this provider with SOS_ACTION, so a tap on the button comes
            // back to onReceive.
            Intent intent = new Intent(context, alarm_widget.class);
            intent.setAction(SOS_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.imageButtonSOS, pendingIntent);

            Intent trackerIntent = new Intent(context, selvetec.class);
            // Both activity PendingIntents use request code 0, but they target different classes,
            // so they stay distinct.
            PendingIntent pendingTrackerIntent = PendingIntent.getActivity(context, 0,
                    trackerIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.imageButtonTracker, pendingTrackerIntent);

            Intent controlIntent = new Intent(context, etap_2.class);
            PendingIntent pendingControlIntent = PendingIntent.getActivity(context, 0,
                    controlIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.imageButtonControl, pendingControlIntent);

            // One RemoteViews is applied to every widget id in the batch.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            // Code 175 marks update failures; the same code is used by the other widget providers.
            gps_timer.logAsync("Ошибка виджета onUpdate", 175);
        }
    }
}
