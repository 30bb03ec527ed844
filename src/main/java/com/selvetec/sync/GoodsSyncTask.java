/*
 * Uploads goods rows created on the device (GUIDs starting with '00000001-0000-') to the trade
 * server, then swaps their local GUIDs for the ones the server returns. onPreExecute shows a
 * cancellable spinner when showProgress is set, and doInBackground runs syncGoods off the UI
 * thread. syncGoods reads the rows into a JSON array, sends it with the login, password and
 * gps_service.lastStatus as imei, and applies the "ready" GUID pairs to goods, monitoring_goods
 * and photo_log. It returns null on success or an error text; onPostExecute logs and shows that
 * text, or opens the report dialog on a seller_main context.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvetec.seller.seller_main;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Фоновая загрузка новых товаров на сервер
 */
public final class GoodsSyncTask extends AsyncTask {
	/**
	 * Индикатор выполнения
	 */
	ProgressDialog progressDialog;
	/**
	 * Показать индикатор выполнения и окно ошибки
	 */
	private boolean showProgress = true;
	/**
	 * Текущий контекст
	 */
	Context context = null;
	/**
	 * Флаг использования метода httpPost или httpGet
	 */
	private boolean usePost = true;
		
	/**
	 * The context supplies strings, preferences, the network check and the progress dialog, so it
	 * is used on both threads for the task's whole life.
	 */
	public GoodsSyncTask(Context ctx) {
		super();
		context = ctx;
		showProgress = true;
	}
	
	/**
	 * Загрузка новых товаров
	 * @return сообщение об ошибке или null в случае успеха 
	 */
	private String syncGoods() {
		// Stays null only on the success path; it is set on no network, on a reply that is not a
		// JSON object, or on an exception.
		String mess = null;
		try {
			// Without a connection nothing is read or logged, and the localized "not available"
			// string is returned.
			if (!AppUtils.isNetworkAvailable(context)) {
				mess = context.getString(R.string.inet_not_avalable);
			} else {
				gps_timer.logAsync("Cинхр.товаров", 0);
				
				TimeZone timeZone = TimeZone.getDefault();
				long offset = timeZone.getRawOffset();
				
				if (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date(System.currentTimeMillis())))
					offset += timeZone.getDSTSavings();

				JSONArray goods = new JSONArray();
				JSONObject item = null;
		    	//читаем новые товары из базы 00000001-0000-
				  Cursor csRead = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT " +
				  		"GUID," +
					  	"Name," +
					  	"Code," +
					  	"Rest," +
					  	"Price," +
					  	"CatGuid," +
					  	"UnitsGuid," +
					  	"NameUpper," +
					  	"Description," +
					  	"Comment" +
					  	" FROM goods WHERE GUID like '00000001-0000-%'", null);
				// A new cursor sits before the first row, so moveToFirst comes first, then count
				// iterations with moveToNext. No matching rows leave goods empty, and then no
				// request is sent.
				if ((csRead != null) && (csRead.getCount() > 0)) {
					csRead.moveToFirst();
					
					for (int i = 0; i < csRead.getCount(); i++) {
						item = new JSONObject();
	        			// Indexes follow the SELECT column order (0 GUID … 9 Comment); Rest and
	        			// Price are read as doubles.
	        			item.put("GUID",csRead.getString(0));
	        			item.put("Name",csRead.getString(1));
	        			item.put("Code",csRead.getString(2));
	        			item.put("Rest",csRead.getDouble(3));
	        			item.put("Price",csRead.getDouble(4));
	        			item.put("CatGuid",csRead.getString(5));
	        			item.put("UnitsGuid",csRead.getString(6));
	        			item.put("Description",csRead.getString(8));
	        			item.put("Comment",csRead.getString(9));
	        			goods.put(item);
	        			
	        			csRead.moveToNext();
					}
				}
				if (csRead != null) {
					csRead.close();
				}
				
				// Wraps the array in an object, giving a body such as {"goods":[{"GUID":…},…]}.
				String sGoods = "{\"goods\":" + goods.toString() + "}";
				
				BasicHttpParams httpParams = new BasicHttpParams();
				// The 60000 ms limit applies both to opening the connection and to each wait for
				// socket data.
				int connectionTimeout = 60000;
				HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		        HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
		        DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
		        
		        //есть новые товары, надо отправить на сервер
		        if (goods.length() > 0) {
		        	
		        	gps_timer.logAsync("Созданные товары: " + Integer.toString(goods.length()), 0);
					
		        	HttpResponse httpResponse;
		        	// usePost is true from its initializer and nothing in this class changes it,
		        	// so the POST branch runs. The GET branch puts the same four fields into the
		        	// query string.
		        	if (usePost) {
		        		HttpPost httpPost = new HttpPost("http://" + prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/SyncGoods");
					
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("imei", gps_service.lastStatus));
						nameValuePairs.add(new BasicNameValuePair("login", prefs_trade.getTradeServerLogin(context)));
						nameValuePairs.add(new BasicNameValuePair("pass", prefs_trade.getTradeServerPassword(context)));
						nameValuePairs.add(new BasicNameValuePair("goods", sGoods));
						// The form is encoded as UTF-8 so that non-ASCII names and descriptions
						// reach the server intact.
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
											        			
						httpResponse = mHttpClient.execute(httpPost);
		        	} else {
						// Each value is URL-encoded separately with UTF-8, so the whole JSON text
						// travels inside the query.
						String url = "http://" + prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/SyncGoods"
								 + "?login="
								 + URLEncoder.encode(prefs_trade.getTradeServerLogin(context), "UTF-8")
								 + "&pass="
								 + URLEncoder.encode(prefs_trade.getTradeServerPassword(context), "UTF-8")
								 + "&goods="
								 + URLEncoder.encode(sGoods, "UTF-8")
								 + "&imei="
								 + URLEncoder.encode(gps_service.lastStatus, "UTF-8")
								 ;						
						HttpGet httpGet = new HttpGet(url);						
						
						httpResponse = mHttpClient.execute(httpGet);
		        	}
					
					// Runs after the request returns and before the body is read; onProgressUpdate
					// shows this text in the dialog on the UI thread.
					publishProgress(new String[]{context.getString(R.string.loading) + "... "});
					String ss = EntityUtils.toString(httpResponse.getEntity());
					// Only a body that starts with { and ends with } is parsed; any other reply
					// text becomes the returned error. Example:
					// {"ready":[{"localGUID":"a","globalGUID":"b"}]} renames a to b.
					if ((ss.startsWith("{")) &&  (ss.endsWith("}"))) {
						JSONObject jsonObj = new JSONObject(ss);						
						// "ready" is read as a string and parsed again as an array; if it is
						// missing, getString throws, and the catch below turns that into the error
						// message.
						JSONArray jsArray = new JSONArray(jsonObj.getString("ready"));
						JSONObject json_data = null;
						for (int i = 0; i < jsArray.length(); i++) {
							json_data = jsArray.getJSONObject(i);
							// optString yields "" for an absent key, so the length checks skip any
							// entry that lacks either GUID.
							String s1 = json_data.optString("localGUID"); 
							String s2 = json_data.optString("globalGUID");
							
							//если гуиды не пустые, то синхронизация удалась
							if ((s1 != null) && (s2 != null) && (s1.length() > 0) && (s2.length() > 0)) {
								//переименовываем гуид в базе товаров
								AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE goods SET GUID=? WHERE GUID=?", new Object[]{s2, s1});
								
								// Rows that refer to the good by GUID get the same mapping, so
								// monitoring and photo records stay linked to the renamed good.
								AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE monitoring_goods SET GoodGUID=? WHERE GoodGUID=?", new Object[]{s2, s1});
								AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE photo_log SET goods_guid=? WHERE goods_guid=?", new Object[]{s2, s1});
							}
						}
						
					} else mess = ss;
					
				}

				gps_timer.logAsync("Конец синхр.товаров", 0);
			}
		} catch (Exception ex) {
			// Network, JSON and SQL failures all end here. getLocalizedMessage can be null, so
			// toString gives at least the exception class.
			gps_timer.logAsync("Ош.синхр.товаров: " + ex.getLocalizedMessage(), 0);
			mess = ex.getLocalizedMessage();
			if (mess == null) mess = ex.toString();
		}
		return mess;
	}	
	
	/**
	 * Вызов синхронизации в фоновом режиме
	 * @param params - пустой	
	 */
	@Override
	protected final Object doInBackground(Object... params){
		// Runs on the worker thread; the returned String reaches onPostExecute.
		return syncGoods();
	}
	
	/**
	 * Результат выполнения в gui потоке
	 * @param result - сообщение об ошибке или null в случае успеха
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// A null result means success.
		String mess = (String) result;
		super.onPostExecute(mess);
		try {
			// Any exception from dismissing is swallowed so that the result handling below still
			// runs.
			if (progressDialog != null) progressDialog.dismiss();
		} catch (Exception ex1) {
		}
		if (mess != null) {
				String sVal = "Ош.: " + mess;
				gps_timer.logAsync(sVal, 0);
				// Errors are always logged, but the message box appears only in interactive mode.
				if (showProgress) {
					AppUtils.showMessage(mess, context.getString(R.string.sync), context);
				}
		} else {
			//показываем отчет
			if (context instanceof seller_main) {
				seller_main p = (seller_main) context;
				p.showReportDialog();
			}
		}
	}
	/**
	 * Инициализация индикатора ожидания
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			// Created only when showProgress is set, so progressDialog stays null otherwise.
			// Cancelling hands this task to GoodsSyncCancelListener.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.upload_new_products) + "...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new GoodsSyncCancelListener(this));
			progressDialog.show();
		}
	}
	
	/**
	 * Обновление сообщения индикатора выполнения
	 * @param progress - строка с сообщением
	 */
	@Override
	protected final void onProgressUpdate(Object... progress) {
		String[] mProgress = (String[]) progress;
		super.onProgressUpdate(mProgress);
		try {
			// The showProgress check keeps this away from a null dialog. Any Throwable from the UI
			// update is only logged.
			if ((showProgress) && (mProgress.length > 0)) progressDialog.setMessage(mProgress[0]);
		} catch (Throwable ex) {
			gps_timer.logAsync("Ош.onProgress: " + ex.getLocalizedMessage(), 0);
		}
	}
}
