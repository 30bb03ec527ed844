/*
 * Exchanges messages with the trade server in one request. It reads unsent outgoing rows (mtype 0,
 * is_process 0) from trade_message, sends them as JSON with the login, password and
 * gps_service.lastStatus as imei, and marks the fids the server lists as ready as processed. The
 * server's incoming messages are then inserted as mtype 1 rows. syncMessages returns null when
 * nothing new arrived, a count text when messages arrived, or the raw reply or error text. A
 * dialog and the final result are shown only when showResult is true. A message_main host is then
 * refreshed.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.message_main;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_notification;
import com.selvetec.traker.prefs_sound;
import com.selvetec.traker.prefs_trade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageSyncTask extends AsyncTask<Object, Object, String> {
	private boolean showResult = true;
	ProgressDialog progressDialog;
	private Context context = null;
	/**
	 * Selects form-encoded POST over GET query parameters; nothing in this class changes it from
	 * true.
	 */
	private boolean usePost = true;

    public MessageSyncTask(Context context, boolean showResult) {
    	this.context = context;
    	this.showResult = showResult;
    }

	@Override
	protected String doInBackground(Object... args) {
		return syncMessages();
	}

    private String syncMessages() {
    	String result = "";
		try {
    		Cursor sqlcursor = null;
	    	if (!AppUtils.isNetworkAvailable(this.context))	return "Нет соединения с сетью интернет!";
			TimeZone timezone = TimeZone.getDefault();
		    // Offset from UTC in milliseconds, plus the DST saving when DST is in effect now, then
		    // turned into seconds; UTC+3 gives 10800.
		    long gmt = timezone.getRawOffset();
			if (timezone.useDaylightTime() && timezone.inDaylightTime(new Date(System.currentTimeMillis()))) {
				gmt += timezone.getDSTSavings();
			}
			gmt /= 1000;


		    JSONArray jmessages = new JSONArray();
		    // strftime('%s') reads the stored local time as if it were UTC, so subtracting gmt
		    // yields true epoch seconds: 12:00 stored in UTC+3 becomes 12:00 UTC minus 10800,
		    // which is 09:00 UTC.
		    sqlcursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT "
														        + "fid,strftime('%s',mdate),message,longitude,latitude "
														    + "FROM trade_message "
														    + "WHERE mtype=0 AND is_process=0;", null);
		    try {
		    if (sqlcursor!=null) {
		    	if (sqlcursor.getCount() > 0) {
					sqlcursor.moveToFirst();
					String message = "";
					for (int i = 0; i < sqlcursor.getCount(); i++) {
						message = sqlcursor.getString(2);
						// Longer texts are cut to 251 characters plus "...", 254 in total.
						if (message.length() > 254) message = message.substring(0, 251) + "...";

						JSONObject jmessage = new JSONObject();
						jmessage.put("fid", sqlcursor.getInt(0));
						jmessage.put("mdate", ((Long.parseLong((sqlcursor.getString(1)))) - gmt));
						jmessage.put("message", message);
						jmessage.put("longitude", sqlcursor.getDouble(3));
						jmessage.put("latitude", sqlcursor.getDouble(4));

				    	jmessages.put(jmessage);
				    	sqlcursor.moveToNext();
					}
		    	}
		    }
		    } finally {
			if (sqlcursor != null)	sqlcursor.close();
		    }

		    // With no pending rows this sends an empty array, and the request still fetches
		    // incoming messages.
		    String postdata = "{\"messages\":" + jmessages.toString() + "}";
	        BasicHttpParams httpparams = new BasicHttpParams();
	        // Both the connect and socket timeouts are 60 seconds.
	        HttpConnectionParams.setConnectionTimeout(httpparams, 1000*60);
	        HttpConnectionParams.setSoTimeout(httpparams, 1000*60);
        	DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
        	try {

				HttpResponse response = null;
			if(this.usePost) {
				HttpPost httppost = new HttpPost("http://" + prefs_trade.getTradeServerHost(this.context)
						+ "/WebSky/service.php/SetGetMessages");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("imei", gps_service.lastStatus));
				nameValuePairs.add(new BasicNameValuePair("login", prefs_trade.getTradeServerLogin(context)));
				nameValuePairs.add(new BasicNameValuePair("pass", prefs_trade.getTradeServerPassword(context)));
				nameValuePairs.add(new BasicNameValuePair("messages", postdata));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				response = httpclient.execute(httppost);
			}
			else {
				HttpGet httpget = new HttpGet("http://" + prefs_trade.getTradeServerHost(this.context) + "/WebSky/service.php/SetGetMessages"
						+ "?login=" + URLEncoder.encode(prefs_trade.getTradeServerLogin(this.context), "UTF-8")
						+ "&pass=" + URLEncoder.encode(prefs_trade.getTradeServerPassword(this.context), "UTF-8")
						+ "&messages=" + URLEncoder.encode(postdata, "UTF-8")
						+ "&imei=" + URLEncoder.encode(gps_service.lastStatus, "UTF-8") );
				response = httpclient.execute(httpget);
			}

			HttpEntity entity = response.getEntity();
			result = etap_2_service.readEntity(entity);
        	} finally {
        		// Shutting down in finally releases the connection even when execute or reading
        		// the entity throws.
        		httpclient.getConnectionManager().shutdown();
        	}
			// A reply not wrapped in braces is treated as server error text and returned as is,
			// before anything is marked or inserted.
			if (!result.startsWith("{") || !result.endsWith("}")) { return result; } // ошибки

            JSONObject jObj = new JSONObject(result);
            // only digits and commas may reach the SQL id list
            String ready_ids = jObj.getString("ready").replaceAll("[^0-9,]", "");
            // A ready value of "3,7" becomes IN (3,7), marking those sent messages so later runs
            // skip them.
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE trade_message SET is_process=1 WHERE fid IN (" + ready_ids + ");");

            JSONArray jmessages2 = new JSONArray(jObj.getString("messages"));
            String name, date_message, message;
            for (int i = 0; i < jmessages2.length(); i++) {
               	JSONObject newobj = jmessages2.getJSONObject(i);
               	name = newobj.getString("name");
               	date_message = newobj.getString("mdate");
               	message = newobj.getString("message");
               	// The value is unused, but getInt throws when fid is absent or not numeric,
               	// sending the sync to the catch with earlier rows already inserted.
               	newobj.getInt("fid");

		        // Single quotes are doubled so the texts stay inside the SQL literals, and the
		        // server date is converted to local time before storing.
		        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO trade_message "
						+ "(mtype, mdate, message, is_process, author) "
						+ "VALUES(1,datetime('"
						+ date_message.replaceAll("'", "''") + "','localtime'),'"
						+ message.replaceAll("'", "''") + "',0,'"
						+ name.replaceAll("'", "''") + "');");
		    }

            // The sound plays whenever messages arrive; the notification is raised only for silent
            // runs when both the text-notification and new-message preferences are on.
            if(jmessages2.length() > 0) {
            	result = this.context.getString(R.string.new_message) + " (" + Integer.toString(jmessages2.length()) + ")";
            	gps_timer.logAsync("Cинхр.: " + result, 0);

                if (!showResult && prefs.getTextNotification(context)) {
                    if(prefs_notification.isNotificationNewMessage(context)) {
                    	AppUtils.showNotification(this.context, 8);
                    }
                }

				String soundfile = prefs_sound.getSoundPath(this.context, "SOUND_NEW_MESSAGE");
				AppUtils.playSound(this.context, soundfile);
			}
            else {
            	// null means no new messages, which onPostExecute shows as a short success toast.
            	result = null;
            }
		} catch (Exception e) {
			result = e.getLocalizedMessage();
			// Some exceptions carry no message, so toString is used to keep the result non-null.
			if (result == null) result = e.toString();
	    	gps_timer.logAsync("Ош.синхр.сообщ: " + result, 0);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
    	try {
			if(this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
        } catch (Exception e) {
    		;
    	}
		// In silent mode the result is dropped here; only the logs and any notification remain.
		if(this.showResult) {
	    	if (result == null) {
				Toast.makeText(this.context, this.context.getString(R.string.trade_ok),	Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		AppUtils.showMessage(result, null, context);
	    	}
	    	if (this.context instanceof message_main) {
	    		((message_main)this.context).refreshMessages(this.context);
	    	}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.showResult) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this.context.getString(R.string.sean_wait_connecting));
			progressDialog.setCancelable(true);
			// The listener is handed this task so that cancelling the dialog can act on the
			// running sync.
			progressDialog.setOnCancelListener(new MessageSyncCancelListener(this));
			progressDialog.show();
		}
 	}
}
