package com.selvetec.call;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Service command 7: uploads the unsent rows of call_log (trade database) to the trade server
 * (http://TRADE_SERVER_HOST/WebSky/service.php/SetCalls, form fields imei, login, pass, calls as a
 * JSON array) and marks them sent when the server answers "ok".
 */
public final class CallSyncTask extends AsyncTask<String, Void, Integer> {
	private final Context context;

	public CallSyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected final Integer doInBackground(String... params) {
		int count = 0;
		try {
			if (!AppUtils.isNetworkAvailable(context))
				return 0;
			JSONArray calls = new JSONArray();
			List<Integer> ids = new ArrayList<Integer>();
			Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
					"SELECT fid,call_type,phone,strftime('%s',time_ring),strftime('%s',time_start),strftime('%s',time_end),longitude,latitude FROM call_log WHERE is_send=0 ORDER BY fid ASC LIMIT 200", null);
			while (cursor.moveToNext()) {
				JSONObject call = new JSONObject();
				call.put("fid", cursor.getInt(0));
				call.put("call_type", cursor.getInt(1));
				call.put("phone", cursor.getString(2));
				call.put("time_ring", cursor.isNull(3) ? 0 : cursor.getLong(3));
				call.put("time_start", cursor.isNull(4) ? 0 : cursor.getLong(4));
				call.put("time_end", cursor.isNull(5) ? 0 : cursor.getLong(5));
				call.put("longitude", cursor.getDouble(6));
				call.put("latitude", cursor.getDouble(7));
				calls.put(call);
				ids.add(cursor.getInt(0));
				count++;
			}
			cursor.close();
			if (count == 0)
				return 0;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("http://" + prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/SetCalls");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("imei", gps_service.lastStatus));
			pairs.add(new BasicNameValuePair("login", prefs_trade.getTradeServerLogin(context)));
			pairs.add(new BasicNameValuePair("pass", prefs_trade.getTradeServerPassword(context)));
			pairs.add(new BasicNameValuePair("calls", calls.toString()));
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			String answer = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
			if (response.getStatusLine().getStatusCode() == 200 && answer.toLowerCase().startsWith("ok")) {
				for (Integer fid : ids)
					AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE call_log SET is_send=1 WHERE fid=?", new Object[] { fid });
				gps_timer.logAsync("Звонки выгружены: " + Integer.toString(count), 0);
			} else {
				gps_timer.logAsync("Звонки не приняты: " + answer, 0);
				count = 0;
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош.выгрузки звонков: " + e.getLocalizedMessage(), 0);
			count = 0;
		}
		return count;
	}
}
