package com.selvetec.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.gps_service;

import java.io.File;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Fresh databases and settings for the exchange tests, and helpers to let the app's tasks run. */
public final class TradeTestEnv {
	public static final String IMEI = "356938035643809";

	private TradeTestEnv() {}

	/** New selvetec.db and selvetec_trade.db, a device id, and the trade server setting pointing at host. */
	public static Context fresh(String tradeHost) {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtils.dbHelper = null;
		AppUtils.tradeDbHelper = null;
		AppUtils.init(app);
		gps_service.lastStatus = IMEI;
		// the working folder, as ActivityHost makes it at start-up
		new File(TradeDbHelper.tradeDirPath).mkdirs();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("TRADE_SERVER_HOST", tradeHost)
			.putString("TRADE_SERVER_LOGIN", "agent")
			.putString("TRADE_SERVER_PASSWORD", "secret")
			.commit();
		return app;
	}

	public static void sql(String sql, Object... args) {
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql, args);
	}

	/** All rows of a query on a database, columns joined by '|', rows ended by ';'. */
	public static String rows(SQLiteOpenHelper db, String sql) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i > 0 ? "|" : "").append(c.getString(i));
			b.append(';');
		}
		c.close();
		return b.toString();
	}

	public static String rows(String sql) {
		return rows(AppUtils.tradeDbHelper, sql);
	}

	/** Waits for the task's background work, then runs its onPostExecute and other posted work. */
	public static Object finish(AsyncTask<?, ?, ?> task) throws Exception {
		Object result = task.get(30, TimeUnit.SECONDS);
		idle();
		return result;
	}

	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
