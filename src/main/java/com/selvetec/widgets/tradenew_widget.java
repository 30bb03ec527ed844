/*
 * Builds the agent widget on each update. Its one button is bound to an activity PendingIntent and
 * applied to every instance in the batch, and any exception is caught and logged through gps_timer
 * with code 175.
 */
package com.selvetec.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;

/**
 * Opens JournalActivity with is_library set to true, using the welmedor helpers rather than
 * AppUtils.
 */
public class tradenew_widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            // Only the welmedor database helper is created here, and only when absent.
            if (AppUtils2.dbHelper == null)
                AppUtils2.dbHelper = new SelvetecDbHelper(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_agent);

            // The extra is fixed, so every tap delivers the same intent.
            Intent intent = new Intent(context, JournalActivity.class);
            intent.putExtra("is_library", true);
            // FLAG_IMMUTABLE stops the launcher from filling in or changing the intent's extras
            // when it sends it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.imageButtonAgent, pendingIntent);
            // The same views and target go to all ids passed in.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        } catch (Exception e) {
            gps_timer.logAsync("Ошибка виджета onUpdate", 175);
        }
    }
}
