/*
 * Moves one client's planned visit to another day, first on the trade server and then, on success,
 * in the local plan_log table. execute takes three strings: the client code, the current day and
 * the new day. onPreExecute shows a cancellable spinner. doInBackground posts the request and
 * returns null on success or an error text. onPostExecute closes the spinner and either reloads
 * the plan or shows that text.
 */
package com.selvetec.seller.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Html;

import com.selvetec.seller.seller_plan;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class DateUpdateTask extends AsyncTask {
	/**
	 * Package-visible so AboutCloseClickListener can dismiss it when the user cancels.
	 */
	ProgressDialog dialog;
	private Context context;

	public DateUpdateTask(Context context) {
		this.context = context;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		// Stays null only when the server accepted the move; any other value is shown to the user
		// as an error.
		String localize = null;
		try {
			if (AppUtils.isNetworkAvailable(context)) {
				HttpParams httpParameters = new BasicHttpParams();
				// Connection and read timeouts are both 60 seconds.
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost("http://"
						+ prefs_trade.getTradeServerHost(context)
						+ "/WebSky/service.php/ShiftPlan");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("imei",
						gps_service.lastStatus));
				parameters.add(new BasicNameValuePair("login",
						prefs_trade.getTradeServerLogin(context)));
				parameters.add(new BasicNameValuePair("pass",
						prefs_trade.getTradeServerPassword(context)));
				parameters.add(new BasicNameValuePair("tel",
						prefs_trade.getPhoneNumber(context)));
				parameters.add(new BasicNameValuePair("fio",
						prefs_trade.getThisUser(context)));
				parameters.add(new BasicNameValuePair("tt", (String) params[0]));
				parameters.add(new BasicNameValuePair("day",
						(String) params[1]));
				parameters.add(new BasicNameValuePair("newday",
						(String) params[2]));
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				HttpResponse execute = client.execute(post);
				String readEntity = EntityUtils.toString(execute.getEntity());
				// The server answers "0" (case ignored) on success; anything else is treated as an
				// HTML error message and reduced to plain text, e.g. "<b>No plan</b>" becomes "No
				// plan".
				if (readEntity == null
						|| !readEntity.equalsIgnoreCase("0")) {
					localize = Html.fromHtml(readEntity).toString();
				} else {
					// УРА. ПЕРЕНЕСЛИ. Обновим локальную БД
					SQLiteDatabase writableDatabase = AppUtils.tradeDbHelper.getWritableDatabase();
					// Arguments follow the placeholders: new day, old day, client code, so for
					// ("T7", d1, d2) the T7 row at d1 gets d2.
					writableDatabase
							.execSQL("UPDATE plan_log SET pTime=? WHERE pTime=? AND cod_clients_tt=?",
									new Object[] { params[2], params[1], params[0] });
				}

			} else
				localize = context.getString(R.string.inet_not_avalable);
		} catch (Exception e) {
			// Any failure, including in the network and database steps, is logged and its message
			// returned; toString covers exceptions without a message.
			gps_timer.logAsync("Ош.переноса.плана: " + e.getLocalizedMessage(), 0);
			localize = e.getLocalizedMessage();
			if (localize == null)
				localize = e.toString();
		}
		return localize;
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String)result);

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}

		// Null means success: refresh the plan list when launched from seller_plan, then confirm.
		if (result == null) {
			if (context instanceof seller_plan)
				((seller_plan) context).loadDayPlan();
			AppUtils.showMessage(context, context.getString(R.string.transfer_meet)
					+ ": " + context.getString(android.R.string.ok), true);

		} else {
			AppUtils.showMessage((String)result, null, context);
		}
	}
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getString(R.string.sean_wait_connecting));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new AboutCloseClickListener(this));
		dialog.show();
	}
}
