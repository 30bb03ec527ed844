/*
 * Uploads finished visit records from the local trade_log table to the trade server and marks the
 * ones the server confirms as sent. upload reads at most 50 unsent rows, packs them into a JSON
 * document and posts it. It then applies the server's list of accepted ids through toIdList.
 * doInBackground runs upload, and onPostExecute closes the spinner and, only when showProgress is
 * set, reports success or the error text. With showProgress off, no dialog and no message appear,
 * so the task can run silently.
 */
package com.selvetec.seller.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WorkUploadTask extends AsyncTask {
	/**
	 * Package-visible so BackPressCancelListener can dismiss it.
	 */
	ProgressDialog dialog;
	private boolean showProgress = true;
	private Context context = null;
	/**
	 * Chooses form POST; when false, the same data goes in a URL-encoded GET query.
	 */
	private boolean usePost = true;

	public WorkUploadTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	private String upload() {
		// Null means success or nothing to send; otherwise it holds an error text.
		String localize = null;
		try {
			if (AppUtils.isNetworkAvailable(context)) {
				JSONArray arr = new JSONArray();
				// Only closed visits (fTime set) not yet sent are taken, 50 per run, so the rest
				// wait for later runs; strftime('%s') turns start and end into Unix seconds as
				// text.
				Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
						"SELECT fid,cod_clients_tt,strftime('%s',sTime),"
								+ "strftime('%s',fTime),comment,"
								+ "is_gps,longitude,latitude FROM trade_log "
								+ "WHERE is_send=0 AND fTime IS NOT NULL "
								+ "LIMIT 50;", null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						JSONObject obj = new JSONObject();
						obj.put("fid", cursor.getInt(0));
						obj.put("tt_code", cursor.getString(1));
						// A missing time is sent as the string "NULL", not as a JSON null.
						if (cursor.isNull(2))
							obj.put("time_start", "NULL");
						else
							obj.put("time_start", cursor.getString(2));
						if (cursor.isNull(3))
							obj.put("time_end", "NULL");
						else
							obj.put("time_end", cursor.getString(3));
						obj.put("comment", cursor.getString(4));
						obj.put("is_gps", cursor.getInt(5));
						obj.put("longitude", cursor.getDouble(6));
						obj.put("latitude", cursor.getDouble(7));
						arr.put(obj);
						cursor.moveToNext();
					}
					cursor.close();
					// Wraps the array as {"works":[...]} and sends it as one form field.
					String postParam = "{\"works\":" + arr.toString() + "}";
					HttpResponse execute = null;
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							60000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60000);
					DefaultHttpClient client = new DefaultHttpClient(
							httpParameters);

					if (usePost) {
						// Отправка через POST
						HttpPost post = new HttpPost("http://"
								+ prefs_trade.getTradeServerHost(context)
								+ "/WebSky/service.php/SetWorks");
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("imei",
								gps_service.lastStatus));
						parameters.add(new BasicNameValuePair("login",
								prefs_trade.getTradeServerLogin(context)));
						parameters.add(new BasicNameValuePair("pass",
								prefs_trade.getTradeServerPassword(context)));
						parameters.add(new BasicNameValuePair("works",
								postParam));

						post.setEntity(new UrlEncodedFormEntity(parameters,
								"UTF-8"));
						execute = client.execute(post);
					} else {
						// Отправка через GET
						String getReq = "http://"
								+ prefs_trade.getTradeServerHost(context)
								+ "/WebSky/service.php/SetWorks?login="
								+ URLEncoder.encode(
										prefs_trade.getTradeServerLogin(context), "UTF-8")
								+ "&pass="
								+ URLEncoder.encode(
										prefs_trade.getTradeServerPassword(context), "UTF-8")
								+ "&works="
								+ URLEncoder.encode(postParam, "UTF-8")
								+ "&imei="
								+ URLEncoder
										.encode(gps_service.lastStatus, "UTF-8");
						execute = client.execute(new HttpGet(getReq));
					}

					String readEntity = etap_2_service.readEntity(execute
							.getEntity());
					// Only a reply shaped like a JSON object counts as success. Its "ready" string
					// lists the fids the server stored, and only those rows get is_send=1, so
					// rejected rows are sent again next time.
					if (readEntity.startsWith("{") && readEntity.endsWith("}")) {
						JSONObject jobj = new JSONObject(readEntity);
						String ready = jobj.getString("ready");
						SQLiteDatabase mDB = AppUtils.tradeDbHelper.getWritableDatabase();
						mDB.execSQL("UPDATE trade_log SET is_send=1 WHERE fid IN ("
								+ toIdList(ready) + ");");

						gps_timer.logAsync("Отпр.неск.посещений", 0);
						localize = null;
					} else {
						gps_timer.logAsync(
								"Неуд.синхр.посещений: " + readEntity, 0);
						localize = readEntity;
					}
				} else {
					// No pending rows: returns null, which onPostExecute reports as success.
					cursor.close();
				}
			} else
				localize = context.getString(R.string.inet_not_avalable);
		} catch (Exception e) {
			// JSON, HTTP and database errors all end here; the message, or toString when there is
			// none, becomes the result.
			gps_timer.logAsync("Ош.синхр.посещений: " + e.getLocalizedMessage(), 0);
			localize = e.getLocalizedMessage();
			if (localize == null)
				localize = e.toString();
		}
		return localize;
	}

	/**
	 * Turns the server's comma list into a clean id list for the IN clause: "12, 15,,20" gives
	 * "12,15,20". Blank parts are dropped and each part must parse as a long; otherwise
	 * NumberFormatException reaches upload's catch and no row is marked.
	 */
	private static String toIdList(String ready) {
		StringBuilder sb = new StringBuilder();
		for (String part : ready.split(",")) {
			String token = part.trim();
			if (token.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(Long.parseLong(token));
		}
		return sb.toString();
	}

	@Override
	protected final Object doInBackground(Object... unused) {
		return upload();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String) result);

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}

		if (showProgress)
			if (result == null) {
				AppUtils.showMessage(context, context.getString(R.string.trade_ok), true);
			} else {
				AppUtils.showMessage((String) result, null, context);
			}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(context.getString(R.string.sean_wait_connecting));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new BackPressCancelListener(this));
			dialog.show();
		}
	}
}
