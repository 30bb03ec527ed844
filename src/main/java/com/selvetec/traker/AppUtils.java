package com.selvetec.traker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selvetec.other.ItemAdapter;
import com.selvetec.other.NamedItem;
import com.selvetec.other.SellRecord;
import com.selvetec.seller.seller_main;
import com.selvetec.sync.ExportTask;
import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.sync.SoapUploadTask;
import com.selvetec.sync.WidgetRefreshTask;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shared static utility of com.selvetec: the two databases, SQL shortcuts, dialogs and toasts,
 * location and geocoding, camera and video files, notifications, settings, mail, service start and
 * state, sound, the update check and the licence check.
 */
public final class AppUtils {

	// selvetec.db: tracker tables (gps_log, sean_log, SOAP_*, cell_zones, mail_log, commands, sean_key)
	public static SelvetecDbHelper dbHelper;
	// selvetec_trade.db: trade tables (clients_tt, trade_log, photo_log, plan_log, goods, ...)
	public static TradeDbHelper tradeDbHelper;
	// screen density, set by adjustDisplay
	public static float density = 1.0f;

	// Update and settings servers, each ending in "/"; read from UPDATE_SERVERS by init.
	public static String[] serverUrls = new String[] { "http://updates.example/" };
	public static String[] updateUrls = serverUrls;

	// Notification channel made by home.
	public static final String CHANNEL_ID = "com.selvetec.gps";

	public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String APP_DIR = STORAGE_PATH + "/selvetec/";
	public static final String PHOTO_DIR = STORAGE_PATH + "/fieldapp/photos/";

	// Settings snapshot taken when a settings screen opens (see activityCreated).
	private static String settingsSnapshot = null;

	private AppUtils() {
	}

	// ------------------------------------------------------------------ databases

	/** Opens both database helpers once and reads the server lists from the settings. */
	public static void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (dbHelper == null)
			dbHelper = new SelvetecDbHelper(app);
		if (tradeDbHelper == null)
			tradeDbHelper = new TradeDbHelper(app);
		String servers = PreferenceManager.getDefaultSharedPreferences(app).getString("UPDATE_SERVERS", "http://updates.example/");
		List<String> urls = new ArrayList<String>();
		for (String s : servers.split("[,;\\s]+")) {
			s = s.trim();
			if (s.length() == 0)
				continue;
			if (!s.startsWith("http://") && !s.startsWith("https://"))
				s = "http://" + s;
			if (!s.endsWith("/"))
				s += "/";
			urls.add(s);
		}
		if (urls.size() > 0) {
			serverUrls = urls.toArray(new String[urls.size()]);
			updateUrls = serverUrls;
		}
		new File(APP_DIR).mkdirs();
	}

	private static Cursor query(SQLiteOpenHelper helper, String sql, String... args) {
		return helper.getReadableDatabase().rawQuery(sql, args.length > 0 ? args : null);
	}

	/** {first column, second column} of the first row of an SQL with parameters; null when there is no row. */
	private static double[] queryPoint(SQLiteOpenHelper helper, String sql, String... args) {
		Cursor c = null;
		try {
			c = query(helper, sql, args);
			if (c.moveToFirst() && !c.isNull(0) && !c.isNull(1))
				return new double[] { c.getDouble(0), c.getDouble(1) };
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** First column of the first row as Integer; null when there is no row or the value is NULL. */
	public static Integer queryInt(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			if (c.moveToFirst() && !c.isNull(0))
				return Integer.valueOf(c.getInt(0));
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** First column of the first row as Double; null when there is no row or the value is NULL. */
	public static Double queryDouble(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			if (c.moveToFirst() && !c.isNull(0))
				return Double.valueOf(c.getDouble(0));
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** First column of the first row as text; null when there is no row. */
	public static String queryString(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			if (c.moveToFirst())
				return c.getString(0);
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** First column of every row. */
	public static String[] queryStrings(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			String[] result = new String[c.getCount()];
			int i = 0;
			while (c.moveToNext())
				result[i++] = c.getString(0);
			return result;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** Every column of the first row; an empty array when there is no row. */
	public static String[] queryRow(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			if (!c.moveToFirst())
				return new String[0];
			return rowOf(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** Every column of the first row as int; an empty array when there is no row. */
	public static int[] queryIntRow(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			if (!c.moveToFirst())
				return new int[0];
			int[] row = new int[c.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getInt(i);
			return row;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** All rows, each with all its columns as text. */
	public static String[][] queryTable(SQLiteOpenHelper helper, String sql) {
		Cursor c = null;
		try {
			c = query(helper, sql);
			String[][] table = new String[c.getCount()][];
			int r = 0;
			while (c.moveToNext())
				table[r++] = rowOf(c);
			return table;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** The first two columns of the first row (longitude, latitude); null when there is no row. */
	public static double[] queryCoordinates(SQLiteOpenHelper helper, String sql) {
		return queryPoint(helper, sql);
	}

	/** Every column of the cursor's current row as text. */
	private static String[] rowOf(Cursor c) {
		String[] row = new String[c.getColumnCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = c.getString(i);
		return row;
	}

	/** The gps_log row chosen by whereTail (e.g. " ORDER BY fid DESC LIMIT 1"): its fid and its isSend value. */
	public static SellRecord querySellRecord(SQLiteOpenHelper helper, String whereTail) {
		Cursor c = null;
		try {
			c = query(helper, "SELECT fid, isSend FROM gps_log" + whereTail);
			if (c.moveToFirst())
				return new SellRecord(c.getInt(0), c.getDouble(1));
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** An adapter over the code/label pairs of a table (trade database), in table order. */
	public static ItemAdapter createTableAdapter(Context context, String table, String codeField, String labelField, String where) {
		List<NamedItem> items = new ArrayList<NamedItem>();
		Cursor c = null;
		try {
			c = tradeDbHelper.getReadableDatabase().rawQuery("SELECT " + codeField + ", " + labelField + " FROM " + table
					+ (where != null ? " WHERE " + where : ""), null);
			while (c.moveToNext())
				items.add(new NamedItem(c.getString(0), c.getString(1)));
		} finally {
			if (c != null)
				c.close();
		}
		return new ItemAdapter(context, items.toArray(new NamedItem[items.size()]));
	}

	/** A new GUID for a row made on the device; the prefix 00000001-0000- marks it as new (see seller_main). */
	public static String generateGuid(String tableName) {
		String random = UUID.randomUUID().toString();
		return "00000001-0000-" + random.substring(14);
	}

	/** Compacts the database after a large delete. */
	public static void afterCleanup(SQLiteDatabase db) {
		try {
			db.execSQL("VACUUM");
		} catch (Exception e) {
			gps_timer.logAsync("Ош.VACUUM: " + e.getLocalizedMessage(), 0);
		}
	}

	/** Before the clean-up (DbCleanupTask): both databases are opened and their sizes logged. */
	public static void prepareOptimization(Context context) {
		init(context);
		long main = context.getDatabasePath(dbHelper.getDatabaseName()).length();
		long trade = context.getDatabasePath(tradeDbHelper.getDatabaseName()).length();
		gps_timer.logAsync("[Opt] БД: " + (main / 1024) + " кб / " + (trade / 1024) + " кб", 0);
	}

	/** The encrypted access line saved for this device (ACCESS_CODE setting), or null. */
	public static String getEncryptedAccess() {
		if (gps_service.appContext == null)
			return null;
		String s = PreferenceManager.getDefaultSharedPreferences(gps_service.appContext).getString("ACCESS_CODE", "");
		return s.length() > 0 ? s : null;
	}

	/** Names of both lists, each once, in order. */
	public static String[] mergeNames(String[] first, String[] second) {
		List<String> names = new ArrayList<String>();
		if (first != null)
			for (String s : first)
				if (s != null && !names.contains(s))
					names.add(s);
		if (second != null)
			for (String s : second)
				if (s != null && !names.contains(s))
					names.add(s);
		return names.toArray(new String[names.size()]);
	}

	/** The trade files to load from the trade server: clients, goods and today's plan (.aes when encrypted, else .zip). */
	public static String[] splitItems(boolean encrypted) {
		String ext = encrypted ? ".aes" : ".zip";
		String imei = gps_service.lastStatus;
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		return new String[] { "clients_tt_" + imei + ext, "goods_" + imei + ext, "trade_plan_" + today + "_" + imei + ext };
	}

	// ------------------------------------------------------------------ location

	/** The newest gps_log fix no older than maxAgeMs (all when maxAgeMs <= 0): {lon, lat}, or null. */
	public static double[] getLastLocation(Context context, long maxAgeMs) {
		if (dbHelper == null)
			init(context);
		if (maxAgeMs <= 0)
			return getLastLocation();
		return queryPoint(dbHelper, "SELECT pLongitude, pLatitude FROM gps_log WHERE pLongitude<>0 AND pLatitude<>0 AND pPaketType=0"
				+ " AND pStamp >= datetime('now','localtime',?) ORDER BY fid DESC LIMIT 1", "-" + (maxAgeMs / 1000) + " seconds");
	}

	public static double[] getLastLocation(Context context) {
		return getLastLocation(context, 0);
	}

	public static double[] getLastLocation() {
		if (dbHelper == null)
			return null;
		return queryPoint(dbHelper, "SELECT pLongitude, pLatitude FROM gps_log WHERE pLongitude<>0 AND pLatitude<>0 AND pPaketType=0 ORDER BY fid DESC LIMIT 1");
	}

	/** A fix of the tracker with accuracy within maxAccuracy metres, at most maxAgeSec old: {lon, lat}, or null. */
	public static double[] getCachedLocation(int maxAccuracy, int maxAgeSec) {
		if (dbHelper == null)
			return null;
		return queryPoint(dbHelper, "SELECT pLongitude, pLatitude FROM gps_log WHERE pLongitude<>0 AND pLatitude<>0"
				+ " AND pAccuracy<=? AND pStamp >= datetime('now','localtime',?) ORDER BY fid DESC LIMIT 1",
				Integer.toString(maxAccuracy), "-" + maxAgeSec + " seconds");
	}

	/** A fresh (3 minutes) GPS fix with accuracy within maxAccuracy metres and at least minSatellites: {lon, lat}, or null. */
	public static double[] getPosition(int maxAccuracy, int minSatellites) {
		if (dbHelper == null)
			return null;
		return queryPoint(dbHelper, "SELECT pLongitude, pLatitude FROM gps_log WHERE pLongitude<>0 AND pLatitude<>0"
				+ " AND pAccuracy<=? AND pSatCount>=? AND pStamp >= datetime('now','localtime','-3 minutes') ORDER BY fid DESC LIMIT 1",
				Integer.toString(maxAccuracy), Integer.toString(minSatellites));
	}

	/** The newest last-known location of Android's providers: {lon, lat}, or null. */
	public static double[] getLastKnownLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			if (best != null)
				return new double[] { best.getLongitude(), best.getLatitude() };
		} catch (SecurityException e) {
			gps_timer.logAsync("Нет прав на местоположение", 0);
		}
		return null;
	}

	/** The address of a point (address_cache first, then Android's Geocoder); "-" when unknown. */
	public static String getAddress(Context context, double lon, double lat) {
		// the cache keeps points rounded to 1/10000 degree
		String[] key = new String[] { Long.toString(Math.round(lon * 10000)), Long.toString(Math.round(lat * 10000)) };
		try {
			if (dbHelper == null)
				init(context);
			String cached = null;
			Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT pAddress FROM address_cache WHERE Lon=? AND Lat=? LIMIT 1", key);
			try {
				if (c.moveToFirst())
					cached = c.getString(0);
			} finally {
				c.close();
			}
			if (cached != null)
				return cached;
		} catch (Exception e) {
			// the cache is optional
		}
		try {
			if (!Geocoder.isPresent())
				return "-";
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
			if (list == null || list.isEmpty())
				return "-";
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(a.getAddressLine(i));
			}
			String address = sb.length() > 0 ? sb.toString() : "-";
			try {
				ContentValues cv = new ContentValues();
				cv.put("Lon", Long.parseLong(key[0]));
				cv.put("Lat", Long.parseLong(key[1]));
				cv.put("pAddress", address);
				dbHelper.getWritableDatabase().insert("address_cache", null, cv);
			} catch (Exception e) {
				// the cache is optional
			}
			return address;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.геокодера: " + e.getLocalizedMessage(), 0);
			return "-";
		}
	}

	/** The current position as text: 0 = "lat,lon", 1 = address. Empty when unknown. */
	public static String getLocationText(Context context, int kind) {
		double[] xy = getLastLocation(context);
		if (xy == null)
			xy = getLastKnownLocation(context);
		if (xy == null)
			return "";
		if (kind == 1) {
			String address = getAddress(context, xy[0], xy[1]);
			return "-".equals(address) ? "" : address;
		}
		return String.format(Locale.US, "%.6f,%.6f", xy[1], xy[0]);
	}

	/** Distance in metres between two points given as lon, lat. */
	public static double distance(double lon1, double lat1, double lon2, double lat2) {
		float[] result = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, result);
		return result[0];
	}

	/** Distance in pixels between two screen points. */
	public static double pixelDistance(Point a, Point b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Whether the point lies within the stop dispersion (prefs_traker) of the last stored fix. */
	public static boolean isInStopZone(Context context, double lon, double lat) {
		double[] last = queryPoint(dbHelper, "SELECT pLongitude, pLatitude FROM gps_log WHERE pLongitude<>0 AND pLatitude<>0 ORDER BY fid DESC LIMIT 1");
		if (last == null)
			return false;
		return distance(last[0], last[1], lon, lat) <= prefs_traker.getGpsStopDispersion(context);
	}

	/** UTC time as "HHmmss" (time=true) or date as "ddMMyy", as in gps_log pTime / pDate. */
	public static String formatLocal(boolean time) {
		SimpleDateFormat f = new SimpleDateFormat(time ? "HHmmss" : "ddMMyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// as in LocationTask: the phone's clock, unless it is more than 5 minutes off the server time
		long now = System.currentTimeMillis();
		if (gps_service.lastStamp > 0 && Math.abs(gps_service.lastStamp + SystemClock.elapsedRealtime() - now) > 300000L)
			now = gps_service.lastStamp + SystemClock.elapsedRealtime();
		return f.format(new Date(now));
	}

	/** Time of the time server (TIME_SERVER setting) in ms, from its HTTP Date header; 0 when unknown. */
	public static long getInternetTime(Context context) {
		HttpURLConnection conn = null;
		try {
			String host = PreferenceManager.getDefaultSharedPreferences(context).getString("TIME_SERVER", "http://time.example/");
			conn = (HttpURLConnection) new URL(host).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("HEAD");
			conn.connect();
			long date = conn.getHeaderFieldDate("Date", 0);
			return date > 0 ? date : 0;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.времени инт.: " + e.getLocalizedMessage(), 0);
			return 0;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Opens the system location settings so that the user can switch GPS on. */
	public static void setGpsMode(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The name of a cell zone. */
	public static String zoneName(int zoneId) {
		String name = null;
		if (dbHelper != null) {
			Cursor c = query(dbHelper, "SELECT zone_name FROM cell_zones WHERE zone_id=? LIMIT 1", Integer.toString(zoneId));
			try {
				if (c.moveToFirst())
					name = c.getString(0);
			} finally {
				c.close();
			}
		}
		return name != null ? name : Integer.toString(zoneId);
	}

	/**
	 * Stores the coordinates of the trade point of the latest visit (trade_log) and marks the point
	 * as edited (isUser=2), so that clients_tt_new.xml takes them to the server at the next upload.
	 */
	public static void saveCoordinates(double latitude, double longitude) {
		tradeDbHelper.getWritableDatabase().execSQL("UPDATE clients_tt SET latitude=?, longitude=?, isUser=2 WHERE cod=(SELECT cod_clients_tt FROM trade_log ORDER BY fid DESC LIMIT 1)",
				new Object[] { latitude, longitude });
	}

	// ------------------------------------------------------------------ messages and dialogs

	private static void onMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** A toast; long when isLong. */
	public static void showMessage(final Context context, final String message, final boolean isLong) {
		onMainThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A message dialog with an OK button (a toast when the context is no screen); the title is the app name when null. */
	public static void showMessage(String message, String title, Context context) {
		showMessage(message, title, context, 0);
	}

	public static void showMessage(final CharSequence message, final String title, final Context context, final int iconRes) {
		if (!(context instanceof Activity)) {
			// a dialog needs a screen; from a service or receiver the message is a toast
			showMessage(context, message.toString(), true);
			return;
		}
		onMainThread(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle(title != null ? title : context.getString(R.string.app_name));
				b.setMessage(message);
				if (iconRes != 0)
					b.setIcon(iconRes);
				b.setPositiveButton(android.R.string.ok, null);
				b.show();
			}
		});
	}

	/** Several HTML messages in one dialog, one per line, rendered as task_main.showTaskDialog does. */
	public static void showMessages(String[] messages, String title, Context context) {
		StringBuilder sb = new StringBuilder();
		for (String m : messages) {
			if (sb.length() > 0)
				sb.append("<br>");
			sb.append(m.replaceAll("\r\n", "<br>"));
		}
		showMessage(Html.fromHtml(sb.toString()), title, context, 0);
	}

	/** A yes/no question; a null listener just closes the dialog. */
	public static void showConfirmDialog(Context context, String question, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no, int iconRes) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.app_name);
		b.setMessage(question);
		if (iconRes != 0)
			b.setIcon(iconRes);
		b.setPositiveButton(R.string.alert_yes, yes);
		b.setNegativeButton(R.string.alert_no, no);
		b.show();
	}

	public static void showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/** A text notice in the status bar (id 12). */
	public static void showNotice(Context context, String text) {
		showNotification(context, 12, text);
	}

	/** The agent's notice that GPS is switched off. */
	public static void showNotice(Context context) {
		if (!isGpsEnabled(context))
			showNotice(context, context.getString(R.string.notify_gps_off));
	}

	/** Shows the licence agreement page of a map provider with accept / refuse buttons. */
	public static void showEula(Context context, String title, String url, DialogInterface.OnClickListener accept) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		WebView web = new WebView(context);
		web.setWebViewClient(new ProgressWebViewClient(progress));
		layout.addView(progress);
		layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		web.loadUrl(url);
		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(R.string.accept, accept)
				.setNegativeButton(R.string.layout_eula_refuse, null).show();
	}

	/** 1 when the agreement of the named map provider was accepted, else 0. */
	public static int getEulaState(Context context, String name) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("EULA_" + name, 0);
	}

	public static void setEulaState(Context context, String name, int state) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("EULA_" + name, state).commit();
	}

	/** The long press on the home logo: a dialog that resets the timers and alarms of the tracker. */
	public static void onHomeLongClick(home activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.reset_timers_question)
				.setPositiveButton(R.string.alert_yes, new ResetTimersListener(activity))
				.setNegativeButton(R.string.alert_no, null).show();
	}

	/** Reads the display density used by the map drawing. */
	public static void adjustDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}

	/** Opens a class behind the settings password when one is set. */
	public static void openActivity(Context context, Class target) {
		String password = prefs_security.getPreferencesPassword(context);
		if (password == null || password.length() == 0) {
			context.startActivity(new Intent(context, target));
			return;
		}
		EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(context).setTitle(R.string.security).setView(input)
				.setPositiveButton(R.string.alert_yes, new PasswordCheckClickListener(input, context, target))
				.setNegativeButton(R.string.alert_no, new PasswordRefusedClickListener(context)).show();
	}

	/** Runtime permissions the app needs (those its manifest declares) that are not granted yet. */
	public static String[] getMissingPermissions(Context context) {
		List<String> wanted = new ArrayList<String>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.SEND_SMS));
		if (Build.VERSION.SDK_INT < 29)
			wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (Build.VERSION.SDK_INT >= 33)
			wanted.add(Manifest.permission.POST_NOTIFICATIONS);
		List<String> declared = new ArrayList<String>();
		try {
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null)
				declared.addAll(Arrays.asList(requested));
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always there
		}
		List<String> missing = new ArrayList<String>();
		for (String p : wanted)
			if (declared.contains(p) && context.checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
				missing.add(p);
		return missing.toArray(new String[missing.size()]);
	}

	public static boolean isIgnoringBatteryOptimizations(Context context) {
		if (Build.VERSION.SDK_INT < 23)
			return true;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	public static boolean isPowerSaveMode(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isPowerSaveMode();
	}

	/** Draws a text label on a filled box at x, y (top left). */
	public static void drawLabel(Canvas canvas, String text, Typeface typeface, int background, int x, int y) {
		drawLabel(canvas, text, typeface, background, Color.BLACK, x, y);
	}

	public static void drawLabel(Canvas canvas, String text, Typeface typeface, int background, int foreground, int x, int y) {
		if (text == null)
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(12 * density);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int pad = (int) (3 * density);
		Paint box = new Paint();
		box.setColor(background);
		canvas.drawRect(x, y, x + bounds.width() + 2 * pad, y + bounds.height() + 2 * pad, box);
		paint.setColor(foreground);
		canvas.drawText(text, x + pad, y + pad - bounds.top, paint);
	}

	// ------------------------------------------------------------------ notifications

	public static Notification buildNotification(Context context, int icon, String title, String text, PendingIntent intent, String channelId) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26 && channelId != null)
			builder = new Notification.Builder(context, channelId);
		else
			builder = new Notification.Builder(context);
		builder.setSmallIcon(icon).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text));
		if (intent != null)
			builder.setContentIntent(intent);
		builder.setAutoCancel(true);
		return builder.build();
	}

	/** A status notification of the tracker with its own text and target screen. */
	public static void showNotification(Context context, int id) {
		int text;
		switch (id) {
		case 2:
			text = R.string.gps_location_not_fixed;
			break;
		case 3:
			text = R.string.notify_main_server_error;
			break;
		case 4:
			text = R.string.notify_flash_server_error;
			break;
		case 7:
			text = R.string.inet_not_avalable;
			break;
		case 8:
			text = R.string.new_message;
			break;
		case 9:
			text = R.string.update_available;
			break;
		case 11:
			text = R.string.new_task;
			break;
		case 17:
			text = R.string.notify_wrong_time;
			break;
		default:
			text = R.string.notify_message;
			break;
		}
		showNotification(context, id, context.getString(text));
	}

	public static void showNotification(Context context, int id, String text) {
		Class target = home.class;
		if (id == 8)
			target = message_main.class;
		else if (id == 11)
			target = task_main.class;
		else if (id >= 14 && id <= 16)
			target = etap_2.class;
		Intent intent = new Intent(context, target);
		if (id >= 14 && id <= 16)
			intent.setAction("EVENT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = buildNotification(context, R.drawable.icon, context.getString(R.string.app_name), text, pi, CHANNEL_ID);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}

	public static void clearNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/** The network is up: the "no internet" notification of this id goes. */
	public static void setNetworkState(Context context, int id) {
		clearNotification(context, id);
	}

	/** The network is lost: the "no internet" notification of this id is shown. */
	public static void clearNetworkState(Context context, int id) {
		showNotification(context, id);
	}

	/** Whether another connection is up or coming up. */
	public static boolean isNetworkBusy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/** Stores the network state in the tracker's flags. */
	public static void updateNetworkState(Context context) {
		gps_service.networkOn = isNetworkAvailable(context) ? 1 : 0;
	}

	// ------------------------------------------------------------------ network

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** The trade server host (TRADE_SERVER_HOST). */
	public static String getServerHost(Context context) {
		return prefs_trade.getTradeServerHost(context);
	}

	/** Whether the control server is reached at its external address: off the office Wi-Fi, that is. */
	public static boolean useExternalServer(Context context) {
		return !isWifiConnected(context);
	}

	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		return new DefaultHttpClient(params);
	}

	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * A keypad quantity plus step. The text uses a comma separator and a whole result drops its
	 * ",0": "2" plus 1 gives "3", "2,5" minus 1 gives "1,5". Text that is no number gives null.
	 */
	public static String stepQuantity(String text, int step) {
		double value;
		try {
			value = Double.parseDouble(text.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
		String result = new java.math.BigDecimal(Double.toString(value)).add(java.math.BigDecimal.valueOf(step))
				.toPlainString().replace('.', ',');
		return result.endsWith(",0") ? result.substring(0, result.length() - 2) : result;
	}

	/** Escapes a value for the text of an XML element. */
	public static String encode(String s) {
		return android.text.TextUtils.htmlEncode(s == null ? "" : s);
	}

	/** Checks an update server: 0 = failed, 1 = no update, 2 = a newer version is there. */
	public static int checkUpdate(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + "android/version.txt").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200)
				return 0;
			String text = readAll(new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))).trim();
			if (text.length() == 0)
				return 0;
			return Double.parseDouble(text) > Double.parseDouble(home.version) ? 2 : 1;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.проверки обновления: " + e.getLocalizedMessage(), 0);
			return 0;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Server 2: pulls the messages after the update check (service command 6). */
	public static void startPaging(Context context) {
		Intent intent = new Intent(context, etap_2_service.class);
		intent.putExtra("command", 6);
		startService(context, intent);
	}

	/** Opens the downloaded APK with the package installer. */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	// ------------------------------------------------------------------ strings and files

	public static boolean isNumeric(String s) {
		return s != null && s.trim().matches("-?\\d+");
	}

	/** A decimal number; a comma is taken as the decimal point. */
	public static boolean isNumber(String s) {
		return s != null && s.trim().replace(',', '.').matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean isHex(String s) {
		return s != null && s.trim().matches("[0-9a-fA-F]+");
	}

	/** MD5 digest of the UTF-8 text as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static long fileCrc32(String path) {
		CRC32 crc = new CRC32();
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				crc.update(buf, 0, n);
			return crc.getValue();
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public static byte[] readFileBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static String getFileExtension(String path) {
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		return dot > slash ? path.substring(dot + 1) : "";
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Unpacks a zip into a folder; the paths of the unpacked files. */
	public static String[] unzip(String zipPath, String folder) throws IOException {
		return unpack(new FileInputStream(zipPath), folder);
	}

	private static String[] unpack(InputStream input, String folder) throws IOException {
		List<String> files = new ArrayList<String>();
		new File(folder).mkdirs();
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(input));
		try {
			ZipEntry e;
			byte[] buf = new byte[8192];
			while ((e = zin.getNextEntry()) != null) {
				if (e.isDirectory())
					continue;
				File out = new File(folder, new File(e.getName()).getName());
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int n;
					while ((n = zin.read(buf)) > 0)
						fos.write(buf, 0, n);
				} finally {
					fos.close();
				}
				files.add(out.getAbsolutePath());
			}
		} finally {
			zin.close();
		}
		return files.toArray(new String[files.size()]);
	}

	/** Decrypts an AES file (key = MD5 of the password, IV = first 16 bytes) holding a zip, and unpacks it. */
	public static String[] extractAes(String path, String folder, String password) throws Exception {
		byte[] data = readFileBytes(new File(path));
		byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		byte[] zip = cipher.doFinal(data, 16, data.length - 16);
		return unpack(new java.io.ByteArrayInputStream(zip), folder);
	}

	/** Appends an error line to trade/errors.log. */
	public static void writeErrorLog(Context context, String error) {
		try {
			new File(TradeDbHelper.tradeDirPath).mkdirs();
			FileWriter w = new FileWriter(TradeDbHelper.tradeDirPath + "errors.log", true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + error + "\n");
			w.close();
		} catch (IOException e) {
			gps_timer.logAsync("Ош.записи журнала: " + e.getLocalizedMessage(), 0);
		}
	}

	/** Paths of the offline map databases (.sqlitedb) in /sdcard/selvetec/maps. */
	public static List<String> getMapPaths() {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(APP_DIR + "maps").listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.getName().toLowerCase().endsWith(".sqlitedb"))
					paths.add(f.getAbsolutePath());
		return paths;
	}

	// ------------------------------------------------------------------ uploads

	/** Makes sure the databases and the trade folder are there before an upload. */
	public static void prepareUpload(Context context) {
		init(context);
		new File(TradeDbHelper.tradeDirPath).mkdirs();
	}

	/** Whether files that went missing are marked as sent (TRADE_SKIP_MISSING setting). */
	public static boolean skipMissingFiles() {
		if (gps_service.appContext == null)
			return true;
		return PreferenceManager.getDefaultSharedPreferences(gps_service.appContext).getBoolean("TRADE_SKIP_MISSING", true);
	}

	/** A sent photo leaves the upload queue (photo_log); the file stays on the device. */
	public static void markPhotoUploaded(String path) {
		tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM photo_log WHERE pPath=?", new Object[] { path });
	}

	public static void markNewClientsUploaded() {
		tradeDbHelper.getWritableDatabase().execSQL("UPDATE clients_tt SET isUser=0 WHERE isUser>0");
	}

	/** Removes a photo or video: its photo_log row and the file. */
	public static void deletePhoto(String path) {
		if (path == null)
			return;
		tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM photo_log WHERE pPath=?", new Object[] { path });
		File f = new File(path);
		if (f.exists())
			f.delete();
	}

	/** Photos and videos still waiting to be sent. */
	public static long countPendingUploads(Context context) {
		init(context);
		Integer n = queryInt(tradeDbHelper, "SELECT COUNT(*) FROM photo_log WHERE LENGTH(pPath)>0");
		return n == null ? 0 : n.longValue();
	}

	/** A deal refused or postponed at delivery: the photos taken for it are not sent (rows and files go). */
	public static void handleRejectedDeal(String dealNo) {
		List<String> paths = new ArrayList<String>();
		Cursor c = query(tradeDbHelper, "SELECT pPath FROM photo_log WHERE cod_clients_tt=?", dealNo);
		try {
			while (c.moveToNext())
				paths.add(c.getString(0));
		} finally {
			c.close();
		}
		for (String path : paths)
			deletePhoto(path);
		gps_timer.logAsync("Фото по сделке " + dealNo + " удалены", 0);
	}

	// ------------------------------------------------------------------ media

	private static Uri newMediaUri(Activity activity, String prefix, String ext) {
		new File(PHOTO_DIR).mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return Uri.fromFile(new File(PHOTO_DIR + prefix + stamp + ext));
	}

	/** Starts the camera for a photo (request 1337); the Uri of the file it will write. */
	public static Uri takePhoto(Activity activity) {
		Uri uri = newMediaUri(activity, "IMG_", ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			activity.startActivityForResult(intent, 1337);
			gps_timer.logAsync("Съемка в " + uri.getLastPathSegment(), 0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.камеры: " + e.getLocalizedMessage(), 0);
		}
		return uri;
	}

	/** Starts the camera for a video (request 200); the Uri of the file it will write. */
	public static Uri takeVideo(Activity activity) {
		Uri uri = newMediaUri(activity, "VID_", ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		try {
			activity.startActivityForResult(intent, 200);
			gps_timer.logAsync("Видео в " + uri.getLastPathSegment(), 0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.камеры: " + e.getLocalizedMessage(), 0);
		}
		return uri;
	}

	/** The file path of a media Uri (file: or content:). */
	public static String getPhotoPath(Uri uri, Activity activity) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null && c.moveToFirst())
				return c.getString(0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.пути файла: " + e.getLocalizedMessage(), 0);
		} finally {
			if (c != null)
				c.close();
		}
		return uri.getPath();
	}

	public static File getVideoFile(Uri uri, Activity activity) {
		String path = getPhotoPath(uri, activity);
		return path == null ? null : new File(path);
	}

	/**
	 * Asks for the photo's comment or document type, then saves the photo (PhotoSaveTask).
	 * ttCode is the trade point, goodsGuid the goods (may be null), taskId the task.
	 */
	public static void showPhotoComment(Context context, Uri uri, String ttCode, String goodsGuid, Integer taskId) {
		boolean loanMode = home.serverIndex == 26 || home.serverIndex == 36;
		if (loanMode || home.serverIndex == 37 || home.serverIndex == 41) {
			String[] docNames = context.getResources().getStringArray(loanMode ? R.array.photo_loan_types
					: (home.serverIndex == 37 ? R.array.photo_doc_types_diamant : R.array.photo_doc_types_newstyle));
			new AlertDialog.Builder(context).setTitle(R.string.document_type)
					.setItems(docNames, new PhotoDocClickListener(context, loanMode, false, docNames, uri, ttCode, goodsGuid, taskId))
					.setOnCancelListener(new CancelUploadListener(context, uri, ttCode)).show();
			return;
		}
		EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle(R.string.input_comment).setView(input)
				.setPositiveButton(android.R.string.ok, new PhotoCommentListener(input, context, uri, goodsGuid, ttCode, taskId))
				.setOnCancelListener(new CancelUploadListener(context, uri, ttCode)).show();
	}

	/** Asks for a name (or, for server 41, a document type) of a recorded video, then saves it. */
	public static void showVideoComment(Context context, File file) {
		if (home.serverIndex == 41) {
			new AlertDialog.Builder(context).setTitle(R.string.document_type)
					.setItems(R.array.photo_doc_types_newstyle, new DocTypeClickListener(context, file))
					.setNegativeButton(R.string.dialog_button_cancel, new VideoCancelListener(context, file))
					.setOnCancelListener(new PhotoCancelListener(context, file)).show();
			return;
		}
		EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle(R.string.input_comment).setView(input)
				.setPositiveButton(android.R.string.ok, new FileRenameClickListener(input, context, file))
				.setNegativeButton(R.string.dialog_button_cancel, new VideoCancelListener(context, file))
				.setOnCancelListener(new PhotoCancelListener(context, file)).show();
	}

	/** Stores a recorded video in photo_log with its comment (PhotoSaveTask). */
	public static void saveVideo(Context context, File file, String comment) {
		if (file == null)
			return;
		new PhotoSaveTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getAbsolutePath(), comment, null, null);
	}

	public static void setVideoBitRate(MediaRecorder recorder, int bitRate) {
		recorder.setVideoEncodingBitRate(bitRate);
	}

	/** Video recording wants continuous focus where the camera has it. */
	public static Camera.Parameters adjustForVideo(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		return params;
	}

	/** The camera's picture sizes, largest first. */
	public static List<Camera.Size> getSupportedSizes(Camera.Parameters params) {
		List<Camera.Size> sizes = new ArrayList<Camera.Size>(params.getSupportedPictureSizes());
		java.util.Collections.sort(sizes, new java.util.Comparator<Camera.Size>() {
			public int compare(Camera.Size a, Camera.Size b) {
				return b.width * b.height - a.width * a.height;
			}
		});
		return sizes;
	}

	// ------------------------------------------------------------------ sound

	public static void playSound(Context context, String path) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			if (path != null && path.length() > 0)
				mp.setDataSource(path);
			else
				mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			if (mp != null)
				mp.release();
			gps_timer.logAsync("Ош.звука: " + e.getLocalizedMessage(), 0);
		}
	}

	// ------------------------------------------------------------------ services and settings

	public static boolean isServiceRunning(Context context, Class serviceClass) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
			if (serviceClass.getName().equals(info.service.getClassName()))
				return true;
		return false;
	}

	/** Starts a service; as a foreground service on API 26+. */
	public static void startService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= 26)
			context.startForegroundService(intent);
		else
			context.startService(intent);
	}

	/** Starts the tracker (gps_service). */
	public static void startTracker(Context context) {
		startService(context, new Intent(context, gps_service.class));
	}

	/** Stores whether the tracker is meant to run (SERVICE_TRACKER_RUN, read by the start/stop widget). */
	public static void setServiceState(Context context, boolean running) {
		saveIntPref(context, "SERVICE_TRACKER_RUN", running ? 1 : 0);
	}

	/**
	 * Route start / finish from the widget: a gps_log row marks it (GpsLogWriter copies the last fix
	 * with the current digital5 = start / digital6 = finish flags, which LastDistanceTask looks for),
	 * and the tracker state is stored.
	 */
	public static void setTracking(Context context, boolean finished) {
		init(context);
		new GpsLogWriter(context).run();
		setServiceState(context, !finished);
	}

	/** Updates the start/stop widget with the tracker state. */
	public static void updateState(Context context, int state) {
		context.sendBroadcast(new Intent("com.selvetec.traker.ACTION_STARTSTOP_WIDGET"));
	}

	public static boolean hasStartStopWidget(Context context) {
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, com.selvetec.widgets.startstop_widget.class));
		return ids != null && ids.length > 0;
	}

	/** The exchange due after work with a client stopped (servers 26/36): the deal results go to the bank (SoapUploadTask). */
	public static void startSync(Activity activity) {
		new SoapUploadTask(activity, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Arms the etap2_timer alarm at PREFERENCES_SERVER_UPDATE_INTERVAL. */
	public static void startTimedSync(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, etap2_timer.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, prefs.getServerUpdateInterval(context), pi);
	}

	/** Home logo long press, "reset timers": every step of the tracker's timer is due at its next tick. */
	public static void resetTimers(Context context) {
		gps_timer.nextFixTime = 0;
		gps_timer.nextLogTime = 0;
		gps_timer.nextSyncTime = 0;
		gps_timer.nextUploadTime = 0;
		gps_timer.nextCheckTime = 0;
		gps_timer.nextSmsTime = 0;
		gps_timer.nextPhotoTime = 0;
		gps_timer.nextBatteryTime = 0;
		gps_timer.nextPingTime = 0;
		gps_service.nextGpsQueryTime = 0;
		gps_service.nextRetryTime = 0;
		gps_timer.logAsync("Таймеры сброшены", 0);
	}

	/** Cancels the tracker's and the exchange's alarms and arms the command alarm again. */
	public static void resetAlarms(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, gps_timer.class), flags));
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, etap2_timer.class), flags));
		PendingIntent commands = PendingIntent.getBroadcast(context, 0, new Intent(context.getApplicationContext(), commands_timer.class).setAction("com.selvetec.tracker.COMMAND_INTENT"), flags);
		am.cancel(commands);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, 600000, commands);
	}

	/** Clears the tracker's error counters. */
	public static void resetState(Context context) {
		gps_service.retryAttempts = 0;
		gps_service.gpsFailCount = 0;
		gps_service.gpsStopCount = 0;
	}

	/** A settings screen opened: the settings are remembered to find changes later. */
	public static void activityCreated(Context context) {
		settingsSnapshot = getSettingsJson(context);
	}

	/** A settings screen closed: when something changed, the settings are marked for upload. */
	public static void activityDestroyed(Context context) {
		String now = getSettingsJson(context);
		if (now != null && !now.equals(settingsSnapshot))
			setBooleanPref(context, "NEED_UPLOAD_SETTINGS", true);
		settingsSnapshot = null;
	}

	/** All settings as one JSON object (sorted by key). */
	public static String getSettingsJson(Context context) {
		try {
			Map<String, ?> all = new TreeMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(context).getAll());
			JSONObject json = new JSONObject();
			for (Map.Entry<String, ?> e : all.entrySet())
				json.put(e.getKey(), String.valueOf(e.getValue()));
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Start-up: folders and databases, and the tracker state written for the widget. */
	public static void syncSettings(Context context) {
		init(context);
		setServiceState(context, isServiceRunning(context, gps_service.class));
	}

	/** Server 2: the device profile is the tracker's one (tracker and control server 1). */
	public static void applyDeviceProfile(Context context) {
		setPreference(context, "PREFERENCES_TRACKER_SERVERS", "1");
		setPreference(context, "PREFERENCES_CONTROL_SERVERS", "1");
	}

	/** Refreshes the device id (gps_service.lastStatus) from the IMEI setting or Android id. */
	public static void refreshDeviceState(Context context) {
		if (gps_service.lastStatus == null || gps_service.lastStatus.length() == 0)
			gps_service.lastStatus = readDeviceId(context);
	}

	public static void setPreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setBooleanPref(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveIntPref(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getIntSetting(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	// Server variants by home.serverIndex, named as their update folders (see home.downloadUpdate).
	private static final String[] SERVER_NAMES = { "", "fort", "life", "fort2", "fort3", "fort4", "fort5", "fort6", "fort7", "fort8", "fort9", "diler1", "fort10", "fort11", "fort12", "fort13", "diler2", "fort14", "fort15", "sky2", "fort16", "fort17", "fort18", "fort19", "fort20", "fort21", "ab", "fort22", "fort23", "fort24", "ukrborg", "MT2", "fort25", "fleet33", "sheriff", "sheriff2", "abkz", "", "noimei", "omega", "fort26", "newstyle" };

	public static String getServerName(int serverIndex) {
		if (serverIndex == 0)
			return "selvetec";
		if (serverIndex > 0 && serverIndex < SERVER_NAMES.length && SERVER_NAMES[serverIndex].length() > 0)
			return SERVER_NAMES[serverIndex];
		return "server " + serverIndex;
	}

	/** The Visicom key from the settings (VISICOM_KEY), or null. */
	public static String getVisicomKey() {
		if (gps_service.appContext == null)
			return null;
		String key = PreferenceManager.getDefaultSharedPreferences(gps_service.appContext).getString("VISICOM_KEY", "");
		return key.length() > 0 ? key : null;
	}

	// ------------------------------------------------------------------ licence

	/** The device's id: the IMEI setting when there is one, else Android's id. */
	private static String readDeviceId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String imei = sp.getString("DEVICE_IMEI", "");
		if (imei.length() > 0)
			return imei;
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/** The key the licence is asked for: the device id. */
	public static String getDeviceKey() {
		return gps_service.lastStatus;
	}

	private static void ensureSeanKeyTable() {
		dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS sean_key (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " key_value TEXT DEFAULT '', key_updated TIMESTAMP, key_fail_count INTEGER DEFAULT 0)");
	}

	/**
	 * The licence key last confirmed by the licence server, while it is fresh: confirmed within 15
	 * days and failed fewer than 15 re-checks since. null otherwise.
	 */
	public static String getSeanKey() {
		ensureSeanKeyTable();
		return queryString(dbHelper, "SELECT key_value FROM sean_key WHERE key_fail_count<15"
				+ " AND key_updated>datetime('now','localtime','-15 day') AND key_updated<datetime('now','localtime','+5 day')"
				+ " ORDER BY fid DESC LIMIT 1");
	}

	/** Stores a key just confirmed; null counts one more failed re-check of the stored key. */
	public static void setSeanKey(String key) {
		ensureSeanKeyTable();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (key != null) {
			db.execSQL("DELETE FROM sean_key");
			db.execSQL("INSERT INTO sean_key (key_value, key_updated) VALUES (?, datetime('now','localtime'))", new Object[] { key });
		} else {
			db.execSQL("UPDATE sean_key SET key_fail_count=key_fail_count+1");
		}
	}

	/**
	 * Asks the licence server (LICENSE_HOST setting) whether the key is licensed for this device.
	 * null when it is; otherwise the reason.
	 */
	public static String fetchKey(Context context, String key, boolean logResult) {
		if (key == null || key.length() == 0)
			return context.getString(R.string.license_no_key);
		HttpURLConnection conn = null;
		try {
			String host = PreferenceManager.getDefaultSharedPreferences(context).getString("LICENSE_HOST", "licenses.example");
			conn = (HttpURLConnection) new URL("http://" + host + "/android/files/android_selvetec_" + URLEncoder.encode(key, "UTF-8") + ".key").openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200)
				return context.getString(R.string.key_not_found);
			String answer = readAll(new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))).trim();
			// The answer is "<key>;<yyyy-MM-dd valid until>".
			String[] parts = answer.split(";");
			if (parts.length < 2)
				return context.getString(R.string.license_bad_format);
			if (!parts[0].trim().equalsIgnoreCase(key))
				return context.getString(R.string.license_mismatch);
			Date until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(parts[1].trim());
			if (until.getTime() < System.currentTimeMillis())
				return context.getString(R.string.license_expired);
			if (logResult)
				gps_timer.logAsync("Лицензия до " + parts[1].trim(), 0);
			init(context);
			setSeanKey(key);
			return null;
		} catch (Exception e) {
			if (logResult)
				gps_timer.logAsync("Ош.запроса лиц.: " + e.getLocalizedMessage(), 0);
			return context.getString(R.string.key_not_found);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** The key saved in /sdcard/selvetec/selvetec.key, or null. */
	public static String readSavedKey() {
		File f = new File(APP_DIR + "selvetec.key");
		if (!f.exists())
			return null;
		try {
			return readAll(new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))).trim();
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean saveKey(String key) {
		try {
			new File(APP_DIR).mkdirs();
			FileWriter w = new FileWriter(APP_DIR + "selvetec.key", false);
			w.write(key);
			w.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------ mail and log

	/** Hands a mail with its files to a mail application of the device (the user sends it from there). */
	public static void sendMail(Context context, String[] to, String subject, String body, String[] attachments) {
		ArrayList<Uri> files = new ArrayList<Uri>();
		if (attachments != null)
			for (String a : attachments)
				if (a != null && a.length() > 0)
					files.add(Uri.fromFile(new File(a)));
		Intent intent = new Intent(files.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (files.size() == 1)
			intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
		else if (files.size() > 1)
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, subject);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			gps_timer.logAsync("Письмо передано приложению: " + subject, 0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.передачи письма: " + e.getLocalizedMessage(), 0);
		}
	}

	/**
	 * Sends one mail now over SMTP (MailSender; SMTP_HOST ("host" or "host:port", port 2525 by default), SMTP_LOGIN, SMTP_PASSWORD settings), with the
	 * file attached when attachPath is given. true when sent.
	 */
	public static boolean sendQueuedMail(Context context, String to, String subject, String text, String attachPath) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String login = sp.getString("SMTP_LOGIN", "");
		MailSender sender = new MailSender(login, sp.getString("SMTP_PASSWORD", ""), sp.getString("SMTP_HOST", "mail.example"));
		boolean ok;
		if (attachPath == null || attachPath.length() == 0)
			ok = sender.sendMail2(subject, text, login, to);
		else
			ok = sender.sendMailWithAttachment(subject, text, login, to, attachPath);
		gps_timer.logAsync((ok ? "Письмо отправлено: " : "Письмо не отправлено: ") + subject, 0);
		return ok;
	}

	/** Queues a mail in mail_log; etap_2_service command 1 sends the queue. */
	public static void sendMail(String to, String subject, String body, String attachment) {
		addMailToCache(to, subject, body, attachment);
	}

	public static void addMailToCache(String to, String subject, String body, String attachment) {
		ContentValues cv = new ContentValues();
		cv.put("pStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		cv.put("pEmail", to);
		cv.put("pSubject", subject);
		cv.put("pText", body);
		cv.put("pAttach", attachment);
		dbHelper.getWritableDatabase().insert("mail_log", null, cv);
	}

	/** Drops the log mails still queued: a new log replaces them. */
	public static void clearPending(Context context) {
		init(context);
		dbHelper.getWritableDatabase().execSQL("DELETE FROM mail_log WHERE isSend=0 AND pSubject LIKE ?", new Object[] { "LOG from%" });
	}

	private static String join(String[] items, String sep) {
		StringBuilder sb = new StringBuilder();
		if (items != null)
			for (String s : items) {
				if (sb.length() > 0)
					sb.append(sep);
				sb.append(s);
			}
		return sb.toString();
	}

	/** "Send log to support": choose which logs are exported and sent (SendLogClickListener). */
	public static void sendLogToSupport(Activity activity) {
		RadioGroup group = new RadioGroup(activity);
		RadioButton log = radio(group, R.string.info_clear_log);
		RadioButton gps = radio(group, R.string.info_clear_log_gps);
		RadioButton gsm = radio(group, R.string.info_clear_log_gsm);
		log.setChecked(true);
		new AlertDialog.Builder(activity).setTitle(R.string.send_log_to_support).setView(group)
				.setPositiveButton(android.R.string.ok, new SendLogClickListener(log, activity, gps, gsm))
				.setNegativeButton(R.string.dialog_button_cancel, null).show();
	}

	/** A saved log file: send it to an application, add it to the mail queue or only keep it (LogFileDialogListener). */
	public static void showLogFileDialog(Context context, String path) {
		RadioGroup group = new RadioGroup(context);
		RadioButton send = radio(group, R.string.file_send_to_application);
		RadioButton mail = radio(group, R.string.file_add_to_mail_cache);
		RadioButton save = radio(group, R.string.file_saved);
		send.setChecked(true);
		new AlertDialog.Builder(context).setTitle(R.string.send_log_to_support).setView(group)
				.setPositiveButton(android.R.string.ok, new LogFileDialogListener(path, context, send, mail, save)).show();
	}

	private static RadioButton radio(RadioGroup group, int text) {
		RadioButton button = new RadioButton(group.getContext());
		button.setText(text);
		group.addView(button);
		return button;
	}
}
