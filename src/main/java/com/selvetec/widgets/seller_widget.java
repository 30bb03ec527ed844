/*
 * Builds the trade widget on each update. It picks the old or current layout by serverIndex and
 * sets the single trade button to open agent_ub_main when serverIndex is 30, and seller_main
 * otherwise. Failures are logged with code 175.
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
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.ukrborg.agent_ub_main;

public class seller_widget extends AppWidgetProvider {

	public static String TRADE_ACTION = "ActionReceiverWidgetTrade";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		try {
			// The helper is created here only if no earlier component has set it.
			if (AppUtils.dbHelper == null)
				AppUtils.dbHelper = new SelvetecDbHelper(context);

			int widgetLayout;

			// Index 26 or 36 selects widget_trade_old. Every other index, including 30, uses
			// widget_trade.
			if (home.serverIndex == 26 || home.serverIndex == 36)
				widgetLayout = R.layout.widget_trade_old;
			else
				widgetLayout = R.layout.widget_trade;

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), widgetLayout);

			Intent intent = new Intent(context, seller_main.class);
			// Unlike the photo widget, the seller_main intent here carries no action.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					home.serverIndex == 30 ? new Intent(context, agent_ub_main.class)
							: intent, PendingIntent.FLAG_IMMUTABLE);

			remoteViews.setOnClickPendingIntent(R.id.imageButtonTrade, pendingIntent);
			// Both layouts must contain imageButtonTrade, or the click binding fails and the catch
			// below logs it.
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

		} catch (Exception e) {
			gps_timer.logAsync("Ошибка виджета onUpdate", 175);
		}
	}
}
