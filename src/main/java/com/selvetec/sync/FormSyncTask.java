/*
 * Uploads finished form results from the local trade database, then replaces the local form
 * catalogue with the server's copy, off the UI thread. onPreExecute can show a cancellable
 * spinner. doInBackground calls syncForms, which reads unsent rows, sends them as JSON, marks the
 * ones the server accepted and upserts categories, forms, sections, blocks, questions and answers.
 * onPostExecute closes the spinner and reports the result, which syncForms gives as null on
 * success or as an error text. The dialog fields are shared with FormSyncCancelListener, which
 * dismisses the dialog and cancels the task.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//Асинхронная синхронизация анкет с сервером
public final class FormSyncTask extends AsyncTask {
	
	/**
	 * When false, no dialog is created, no progress is published and no result message is shown;
	 * it is package-private so the cancel listener can read it.
	 */
	boolean showProgress = true;
	Context context = null;
	
	/**
	 * Created only in onPreExecute when showProgress is true, so it stays null otherwise.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Chooses between a form-encoded POST and a GET that carries the same four parameters in the
	 * query string.
	 */
	private boolean usePost = true;
	
	public FormSyncTask(Context context, boolean showProgressDialog) {
		this.context = context;
		showProgress = showProgressDialog;
	}
	
	
	/**
	 * Returns null when everything succeeded, otherwise the text to show: the no-network string, a
	 * server reply that is not JSON, or an exception message. Every exception inside is caught and
	 * turned into that text, so a failure partway leaves whatever database writes already ran in
	 * place.
	 */
	private String syncForms() {
		String errString = null;
		
		try {
			
		
		// Checked first so that no database or HTTP work happens offline.
		if( !AppUtils.isNetworkAvailable( this.context ) ) {
			errString = this.context.getString(R.string.inet_not_avalable);
			gps_timer.logAsync("Выгр.анкет-ния: " + errString.toLowerCase(), 0);
			return errString;
		}

		//Группируем данные в JSON-массив
		JSONArray json_array = new JSONArray();
		
		final SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
		JSONObject result_jo = null;
		
		// Picks only finished results not yet uploaded; strftime('%s') turns the stored begin and
		// end into Unix seconds as text, which is why they are read with getString and
		// Long.parseLong below.
		final String sql = "SELECT id, form_id, strftime('%s',begin) AS begin, strftime('%s',end) AS end, "+
				               " longitude, latitude, tt_code, task_id "+
				           "FROM form_result WHERE upload IS NULL AND end IS NOT NULL";
		Cursor cursor = db.rawQuery(sql, null);
		try {
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Walks the cursor by count rather than by moveToNext's return value; each row
				// becomes one JSON object with its answers nested inside.
				for (int i=0; i < cursor.getCount(); i++) { //Перебираем структуру
					result_jo = new JSONObject();
					result_jo.put("result_id", cursor.getInt(0));
					result_jo.put("form_id", cursor.getInt(1));
					result_jo.put("begin_date", Long.parseLong(cursor.getString(2)) ); //begin and end are stored in UTC
					result_jo.put("end_date", Long.parseLong(cursor.getString(3)) );
					result_jo.put("longitude", cursor.getDouble(4));
					result_jo.put("latitude", cursor.getDouble(5));
					result_jo.put("tt_code", cursor.getString(6));
					result_jo.put("task_id", cursor.getInt(7));
					
					final JSONArray answers_ja = new JSONArray();
					
					String sql2 = "SELECT question_id, answer_id, answer_comment FROM form_result_log WHERE ";
					// Column 0 is the integer id, so its string form is plain digits and the
					// answers are fetched for that one result.
					sql2 += "result_id="+cursor.getString(0);
					Cursor cursor2 = db.rawQuery(sql2, null);
					try {
					if (cursor2 != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							for (int j=0; j < cursor2.getCount(); j++) { //Перебираем структуру
								JSONObject answer_jo = new JSONObject();
								answer_jo.put("question_id", cursor2.getInt(0));
								answer_jo.put("answer_id", cursor2.getInt(1));
								answer_jo.put("answer_comment", cursor2.getString(2));
								answers_ja.put(answer_jo);
								cursor2.moveToNext();
							}	
						}
					}
					} finally { if (cursor2 != null) cursor2.close(); }
					
					result_jo.put("answers", answers_ja);
					
					//Добавляем запись в массив
					json_array.put(result_jo);
					
				    //Переходим на следующую запись
				    cursor.moveToNext();
				}	
			}
		}
		} finally { if (cursor != null) cursor.close(); }
		
		// The payload is {"survays":[{result fields..., "answers":[...]}, ...]}; with nothing to
		// send it is {"survays":[]} and the request still goes out, so the catalogue is downloaded
		// either way.
		final JSONObject jsonobj_result = new JSONObject();
		jsonobj_result.put("survays", json_array);
		final String json_result_s = jsonobj_result.toString();
		
		gps_timer.logAsync("Выгр.анкет-ния: "+Integer.toString(json_array.length())+" шт.", 0);
		
		final BasicHttpParams http_params = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 60 000 ms, so a stalled server ends in
		// an exception, caught below, after about a minute.
		HttpConnectionParams.setConnectionTimeout(http_params, 60 * 1000); 		//Таймаут соединения - 1 минута
		HttpConnectionParams.setSoTimeout(http_params, 60 * 1000);
		
		
		final HttpClient httpclient = new DefaultHttpClient( http_params );
		
		HttpRequestBase httpReqObj;
		HttpResponse httpResp;
		String responseBody;	
		String req_url;
		final String method = "SyncForms";
		
		if (usePost) {
		req_url = "http://"+prefs_trade.getTradeServerHost( this.context )+"/WebSky/service.php/"+method;
		final HttpPost request_obj = new HttpPost(req_url);
		httpReqObj = request_obj;
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The four fields go out as a UTF-8 form body; the GET branch uses the same names.
		nvps.add(new BasicNameValuePair("imei", gps_service.lastStatus ));
		nvps.add(new BasicNameValuePair("login", prefs_trade.getTradeServerLogin( this.context ) ));
		nvps.add(new BasicNameValuePair("pass", prefs_trade.getTradeServerPassword( this.context ) ));
		nvps.add(new BasicNameValuePair("survays", json_result_s ));
		request_obj.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		
		//Отправляем запрос на сервер
		httpResp = httpclient.execute(httpReqObj);
		
		} else {
		req_url = "http://"+prefs_trade.getTradeServerHost( this.context )+"/WebSky/service.php/SyncForms";
		// Each value is URL-encoded on its own because the whole JSON payload travels in the query
		// string.
		req_url += "?login="+( URLEncoder.encode(prefs_trade.getTradeServerLogin( this.context ),"UTF-8") )
				  +"&pass="+( URLEncoder.encode(prefs_trade.getTradeServerPassword( this.context ),"UTF-8") )
				  +"&survays="+( URLEncoder.encode(json_result_s,"UTF-8") )
				  +"&imei="+( URLEncoder.encode(gps_service.lastStatus,"UTF-8") );
		final HttpGet request_obj = new HttpGet(req_url); 
		httpReqObj = request_obj;
		//Отправляем запрос на сервер
		httpResp = httpclient.execute(httpReqObj);
		}
		
		responseBody = EntityUtils.toString(httpResp.getEntity());
		
  		// Changes the dialog title once the reply has arrived; skipped when there is no dialog,
  		// because onProgressUpdate writes to progressDialog.
  		if (showProgress) publishProgress(new String[]{ this.context.getString(R.string.sean_wait_transferring) });
		
		// Anything not wrapped in braces, such as a plain-text error, is returned unchanged as the
		// error message.
		if (responseBody.startsWith("{") && responseBody.endsWith("}")) {
			final JSONObject jo = new JSONObject(responseBody);
			
			//Запоминаем список анкет, которые были выгружены на сервер в БД
			String ready_s = jo.getString("ready");
			// ready holds the accepted result ids as comma-separated text; for "12, ,15" the loop
			// trims each piece, skips the blank one and builds "12,15". Parsing each piece as a
			// long means a non-numeric piece throws before the UPDATE runs, so no rows are marked.
			if (ready_s.length() > 0) {
				final StringBuilder ready_ids = new StringBuilder();
				for (String ready_part : ready_s.split(",")) {
					final String ready_id = ready_part.trim();
					if (ready_id.length() == 0) continue;
					if (ready_ids.length() > 0) ready_ids.append(',');
					ready_ids.append(Long.parseLong(ready_id));
				}
				if (ready_ids.length() > 0) {
					final SQLiteDatabase db2 = AppUtils.tradeDbHelper.getWritableDatabase();
					// Setting upload keeps these rows out of the next SELECT, so they are not sent
					// again.
					db2.execSQL("UPDATE form_result SET upload=datetime('now') WHERE id IN ("+ready_ids.toString()+");");
				}
			}
			
			String tmp_s;
			
			//Разбираем категории
			tmp_s = "";
			// Each section below follows one pattern: read the value as text, reparse it as an
			// array, upsert each item by id while collecting the ids, then delete rows whose id
			// was not received. Missing numeric fields become 0 through optInt, and single quotes
			// are doubled, so a'b is written as 'a''b'.
			JSONArray form_cats_ja = new JSONArray(jo.getString("cats"));
			for (int i = 0; i < form_cats_ja.length(); i++) {
				final JSONObject form_cats_jo = form_cats_ja.getJSONObject(i);
				final int id = form_cats_jo.getInt("id");
				final String name = form_cats_jo.getString("name");
				final int parent_id = form_cats_jo.optInt("parent_id");
				final int enabled = form_cats_jo.optInt("enabled");
				final int position = form_cats_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form_category (id, name, parent_id, enabled, position) "+
						"VALUES("+Integer.toString(id)+",'"+name.replaceAll("'","''")+"',"+Integer.toString(parent_id)+","+Integer.toString(enabled)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			// With an empty id list the DELETE is skipped, so an empty array from the server
			// leaves the existing rows instead of clearing the table.
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_category WHERE id NOT IN ("+tmp_s+")");
			}
			
			//Разбираем анкеты
			tmp_s = "";
			// A missing key here throws JSONException; the categories written above stay, and the
			// caught message becomes the result.
			JSONArray forms_ja = new JSONArray(jo.getString("forms"));
			for (int i = 0; i < forms_ja.length(); i++) {
				final JSONObject form_jo = forms_ja.getJSONObject(i);
				final int id = form_jo.getInt("id");
				final String name = form_jo.getString("name");
				final int category_id = form_jo.optInt("category_id");
				final int enabled = form_jo.optInt("enabled");
				final int position = form_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form (id, name, category_id, enabled, position) "+
						"VALUES("+Integer.toString(id)+",'"+name.replaceAll("'","''")+"',"+Integer.toString(category_id)+","+Integer.toString(enabled)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form WHERE id NOT IN ("+tmp_s+")");
			}

			gps_timer.logAsync("Выгр.анкет-ния: загрузка/обновление "+Integer.toString(forms_ja.length())+" анкет", 0);
			
			//Разбираем секции анкеты
			tmp_s = "";
			JSONArray form_section_ja = new JSONArray(jo.getString("sections"));
			for (int i = 0; i < form_section_ja.length(); i++) {
				final JSONObject form_section_jo = form_section_ja.getJSONObject(i);
				final int id = form_section_jo.getInt("id");
				final String name = form_section_jo.getString("name");
				final int form_id = form_section_jo.optInt("form_id");
				final int enabled = form_section_jo.optInt("enabled");
				final int position = form_section_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form_section (id, name, form_id, enabled, position) "+
						"VALUES("+Integer.toString(id)+",'"+name.replaceAll("'","''")+"',"+Integer.toString(form_id)+","+Integer.toString(enabled)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_section WHERE id NOT IN ("+tmp_s+")");
			}
			
			//Разбираем блоки секции
			tmp_s = "";
			JSONArray blocks_ja = new JSONArray(jo.getString("blocks"));
			for (int i = 0; i < blocks_ja.length(); i++) {
				final JSONObject block_jo = blocks_ja.getJSONObject(i);
				final int id = block_jo.getInt("id");
				final String name = block_jo.getString("name");
				final int section_id = block_jo.optInt("section_id");
				final int enabled = block_jo.optInt("enabled");
				final int position = block_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form_block (id, name, section_id, enabled, position) "+
						"VALUES("+Integer.toString(id)+",'"+name.replaceAll("'","''")+"',"+Integer.toString(section_id)+","+Integer.toString(enabled)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_block WHERE id NOT IN ("+tmp_s+")");
			}
			
			//Разбираем вопросы блоков
			tmp_s = "";
			// Questions carry the most columns; optString turns a missing description or comment
			// into an empty string, so the quote doubling never meets null.
			JSONArray questions_ja = new JSONArray(jo.getString("questions"));
			for (int i = 0; i < questions_ja.length(); i++) {
				final JSONObject question_jo = questions_ja.getJSONObject(i);
				final int id = question_jo.getInt("id");
				final String question = question_jo.getString("question");
				final int block_id = question_jo.optInt("block_id");
				final int answer_type = question_jo.optInt("answer_type");
				final int answer_count = question_jo.optInt("answer_count");
				final String description = question_jo.optString("description");
				final String comment = question_jo.optString("comment");
				final int required = question_jo.optInt("required");
				final int enabled = question_jo.optInt("enabled");
				final int position = question_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form_question (id, question, block_id, answer_type, answer_count, description, comment, required, enabled, position) "+
						"VALUES("+Integer.toString(id)+",'"+question.replaceAll("'","''")+"',"+Integer.toString(block_id)+","+Integer.toString(answer_type)+","+Integer.toString(answer_count)+",'"+description.replaceAll("'","''")+"','"+comment.replaceAll("'","''")+"',"+Integer.toString(required)+","+Integer.toString(enabled)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_question WHERE id NOT IN ("+tmp_s+")");
			}
			
			//Разбираем ответы к вопросам
			tmp_s = "";
			// This is the last section; only after it completes is the OK line logged, with
			// errString still null.
			JSONArray answers_ja = new JSONArray(jo.getString("answers"));
			for (int i = 0; i < answers_ja.length(); i++) {
				final JSONObject answer_jo = answers_ja.getJSONObject(i);
				final int id = answer_jo.getInt("id");
				final String answer = answer_jo.getString("answer");
				final int question_id = answer_jo.optInt("question_id");
				final int answer_subtype = answer_jo.optInt("answer_subtype");
				final int position = answer_jo.optInt("position");
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO form_question_answer (id, answer, question_id, answer_subtype, position) "+
						"VALUES("+Integer.toString(id)+",'"+answer.replaceAll("'","''")+"',"+Integer.toString(question_id)+","+Integer.toString(answer_subtype)+","+Integer.toString(position)+");");
				if (tmp_s.length() > 0) tmp_s += ",";
				tmp_s += Integer.toString(id);
			}
			if (tmp_s.length() > 0) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_question_answer WHERE id NOT IN ("+tmp_s+")");
			}
			
			gps_timer.logAsync("Выгр.анкет-ния: OK", 0);
			
		} else {
			// The raw body becomes the returned error, so onPostExecute shows the server's own
			// text.
			errString = responseBody;
			gps_timer.logAsync("Ош.синхр.анкет: "+errString, 0);
		}
		
		} catch (Exception ex) {
			// getLocalizedMessage can be null, so toString supplies at least the exception class
			// name.
			errString = ex.getLocalizedMessage();
			if (errString == null) errString = ex.toString();
			gps_timer.logAsync("Ош.синхр.анкет: "+errString, 0);
		}
		return errString;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		// Runs on the background thread; the returned string or null is handed to onPostExecute.
		return syncForms();
	}
	
	/**
	 * AsyncTask does not call this after cancel, so a cancelled sync shows no result message.
	 */
	protected final void onPostExecute(Object res1) {
		final String res2 = (String) res1;
		
		super.onPostExecute(res2);
		// Any exception from dismiss is swallowed so that the result message below still runs.
		try {
			if (showProgress && progressDialog != null) progressDialog.dismiss(); //Закрываем прогресс бар
		} catch (Exception e) {}
		if (showProgress) {
			// null means syncForms finished without error, so the success string is shown; any
			// other value is the error text itself.
			if (res2 == null) AppUtils.showMessage(this.context, this.context.getString(R.string.trade_ok), false);
			else AppUtils.showMessage(res2, null, this.context);
		}
	}
	
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			
			// The dialog can be cancelled with the back key, and its listener then cancels this
			// task with interruption.
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage( this.context.getString(R.string.sean_wait_connecting) );
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener( new FormSyncCancelListener(FormSyncTask.this) );
			progressDialog.show();
			
		}
	}
	
	protected final void onProgressUpdate(Object... values) {
		// publishProgress is given a String[], which Java passes directly as the varargs array, so
		// this cast succeeds; progressDialog is non-null here because publishProgress is only
		// called when showProgress is true.
		final String[] s = (String[]) values;
		super.onProgressUpdate(s);
		if (s[0] != null) progressDialog.setTitle(s[0]);
	}
	
}
