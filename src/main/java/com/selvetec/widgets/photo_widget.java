/*
 * Builds the photo widget's single button on each update and points it at the trade screen for the
 * configured server. It also creates both static database helpers if they are absent and logs any
 * failure with code 175.
 */
package com.selvetec.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvetec.seller.seller_main;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.SelvetecDbHelper;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.ukrborg.agent_ub_main;

/**
 * Widget with a photo camera button.
 */
public class photo_widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            if (AppUtils.dbHelper == null)
                AppUtils.dbHelper = new SelvetecDbHelper(context);

            // The trade helper is created too, since the screen this button opens may rely on it.
            if (AppUtils.tradeDbHelper == null)
                AppUtils.tradeDbHelper = new TradeDbHelper(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_photo);

            Intent intent = new Intent(context, seller_main.class);
            intent.setAction("photo");
            // When serverIndex is 30, the button opens agent_ub_main with no action. Any other
            // index opens seller_main with the "photo" action.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    home.serverIndex == 30 ? new Intent(context, agent_ub_main.class) : intent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.imageButtonPhoto, pendingIntent);
            // All instances get the same views and target.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        } catch (Exception e) {
            gps_timer.logAsync("Ошибка виджета onUpdate", 175);
        }
    }
}
