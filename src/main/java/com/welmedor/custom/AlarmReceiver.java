/*
 * Decides on each alarm whether to start a background upload exchange, and launches it if so. The
 * checks run in order: background setting off, an exchange already running in the shared
 * JournalActivity.currentTask, no network, and WiFi required but absent. Each failed check logs a
 * reason and stops. When the exchange interval setting is 0, the run also needs the screen off and
 * at least one posted document, and it reads a retry delay from a stored constant; otherwise the
 * delay stays 0.
 */
package com.welmedor.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.task.FtpExchangeTask;

public class AlarmReceiver extends BroadcastReceiver {

	public AlarmReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver can run before any UI has started, so the shared database helper is built
		// here from the application context before any query runs.
		if(AppUtils2.dbHelper == null) AppUtils2.dbHelper = new SelvetecDbHelper(context.getApplicationContext());

		if(PrefsTrade.getBackgroundExchange(context) == 0) {
			AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, отключена...", context);
			return;
		}
		// currentTask is the static slot that every exchange start shares, so a running task
		// blocks a second one.
		if(JournalActivity.currentTask != null && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
			AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, уже идет обмен...", context);
			return;
		}
		if(!AppUtils2.isNetworkAvailable(context)) {
			AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, нет интернет...", context);
			return;
		}
		// A setting of 1 means WiFi only. Other non-zero values allow any network.
		if(PrefsTrade.getBackgroundExchange(context) == 1) {
			if(!AppUtils2.isWifiConnected(context)) {
				AppUtils2.sendLogInBackground("Пропуск фон.загр.из 1С, нет WiFi...", context);
				return;
			}
		}

		int retryDelay = 0;
		if(PrefsTrade.getExchangeInterval(context) == 0) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			boolean isOn = false;
			if(Build.VERSION.SDK_INT >= 20) {
				try {
					// isInteractive is reached by reflection. If the call fails, isOn stays false
					// and the run goes on as if the screen were off.
					isOn = Boolean.parseBoolean(pm.getClass().getMethod("isInteractive").invoke(pm).toString());
				} catch(Exception e) {
					//NoSuchMethodException, IllegalAccessException, InvocationTargetException
					e.printStackTrace();
				}
			}
			else {
				isOn = pm.isScreenOn();
			}
			// only exchange in the background while the screen is off
			if(isOn) return;

			// total number of posted documents waiting to be sent
			int cnt = AppUtils2.getTableIntegerValue(context, "SELECT ((" +
					TextUtils.join(") + (", new String[] {
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_ORDER WHERE IsPost=1 AND IsDeleted=0 AND (SELECT COUNT(*) FROM DOCUMENT_ORDER_PRODUCT AS dor WHERE dor.DocID=DOCUMENT_ORDER.GUID)>0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_MERCH WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_MOVEMENT WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_CASH WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_VISIT WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT GUID, DT, IsPost, IsDeleted, A06 FROM DOCUMENT_TASK WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_TASK WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_BACKPRODUCT WHERE IsPost=1 AND IsDeleted=0 AND (SELECT COUNT(*) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS dbp WHERE dbp.DocID=DOCUMENT_BACKPRODUCT.GUID)>0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM (SELECT * FROM DOCUMENT_PHOTOS WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100) ORDER BY DT ASC",
							"SELECT COUNT(*) FROM PICTURES WHERE GUID IN (SELECT A04 FROM DOCUMENT_PHOTOS WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)"
					}) + ")) AS cnt").intValue();
			// Each subquery counts at most the 100 newest posted, undeleted rows of one table, and
			// the counts are summed; orders and returns count only if they have lines. A total of
			// 0 means nothing waits to be sent.
			if(cnt == 0) return;

			String value = AppUtils2.getConstant1C(context, "B1BF53EA-550B-4A61-8838-472F65D03D38");
			// The constant holds seconds, so "30" gives 30000 ms. A missing or non-integer value
			// falls back to 60000.
			retryDelay = AppUtils2.isInteger(value) ? Integer.parseInt(value) * 1000 : 60000;
		}
		AppUtils2.sendLogInBackground("Фон.вЫгрузка из 1С!", context);

		// The task is stored before it starts, so the next alarm sees it as running.
		JournalActivity.currentTask = new FtpExchangeTask(context, "To1C.zip", retryDelay);
		JournalActivity.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
