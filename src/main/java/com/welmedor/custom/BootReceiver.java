/*
 * On each broadcast it receives, it re-registers the background exchange schedule if the
 * background exchange setting is above 0. Any error is logged instead of thrown.
 */
package com.welmedor.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;
import com.welmedor.prefs.PrefsTrade;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Builds the shared helper first, because nothing else may have started in this
			// process yet.
			if(AppUtils2.dbHelper == null) AppUtils2.dbHelper = new SelvetecDbHelper(context.getApplicationContext());
			if(PrefsTrade.getBackgroundExchange(context) > 0) {
				AppUtils2.setupBackgroundExchange(context);
			}
		} catch (Exception e) {
			AppUtils2.sendLogInBackground("Ошибка при загрузке: " + e.getLocalizedMessage(), context);
		}
	}
}
