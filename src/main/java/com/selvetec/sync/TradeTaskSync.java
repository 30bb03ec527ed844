/*
 * Runs one exchange with the trade server in the background. It collects trade tasks that were
 * finished locally but not yet sent and posts them as JSON. It then marks the ids the server
 * acknowledges as sent, and stores the new tasks and their params that the server returns.
 * onPreExecute may show a cancellable spinner, doInBackground runs syncTradeTasks on the worker
 * thread, and onPostExecute dismisses the dialog, reports the resulting string and then starts a
 * FormSyncTask. The result string is null on success with no new tasks, a count message when tasks
 * arrive, the raw body when the reply is not a JSON object, or an error text.
 */
package com.selvetec.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_notification;
import com.selvetec.traker.prefs_sound;
import com.selvetec.traker.prefs_trade;
import com.selvetec.traker.task_main;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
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
import org.json.JSONArray;
import org.json.JSONObject;

public final class TradeTaskSync  extends AsyncTask{
	
    /**
     * When true the task shows a dialog and reports the result to the user; when false it runs
     * silently and may raise a system notification for new tasks instead.
     */
    private boolean showProgress=true;
    private Context context=null;
    /**
     * Selects a form-encoded POST over a GET that carries the same four parameters in the query
     * string.
     */
    private boolean usePost=true;
    /**
     * Created only in onPreExecute when showProgress is set and null otherwise, which is why
     * onPostExecute checks it before dismissing.
     */
    ProgressDialog progressDialog;
    
    public TradeTaskSync(Context context,boolean showProgress){
    	this.context= context;
    	this.showProgress=showProgress;
    }
 
    /**
     * Does all network and database work and returns the text to report, or null when the exchange
     * succeeded and brought no new tasks; any exception is caught and turned into its message.
     */
    private String syncTradeTasks() {
    	String strResult=null;
    	DefaultHttpClient hc=null;
        
        try {
            // Returns before any query or connection, so no row is marked; hc is still null here,
            // which the finally block allows for.
            if (!AppUtils.isNetworkAvailable(context)) return "Нет соединения с сетью интернет!";
                                    
            //Формируем запрос (задания выполненные, но еще не отправленные на сервер)
            JSONArray tasks =new JSONArray();
            // SQLite converts finish_date to Unix seconds with strftime '%s' and the utc modifier,
            // so it arrives as text and is parsed to a long below; only finished rows with
            // is_send=0 are picked.
            Cursor cur= AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT task_id,strftime('%s',finish_date,'utc'),finish_message,longitude,latitude FROM trade_task WHERE is_send=0 AND finish_date IS NOT NULL;", null);
            try {
            if (cur!=null && cur.getCount()>0) 
            {
            	cur.moveToFirst();
            	for (int i=0;i<cur.getCount();i++){
            		String message=cur.getString(2);
            		// Caps the message at 254 characters: longer text keeps the first 251 and
            		// gains '...', so a 300-character message becomes exactly 254. A null message
            		// reaches the outer catch and the sync returns its error text.
            		if (message.length()>254) message=message.substring(0,251)+"...";
            		JSONObject task = new JSONObject();
            		task.put("task_id", cur.getInt(0));
            		task.put("finish_date", Long.parseLong(cur.getString(1)));
            		task.put("finish_message", message);
            		task.put("finish_longitude", cur.getDouble(3));
            		task.put("finish_latitude", cur.getDouble(4));
                	tasks.put(task);
                    cur.moveToNext();
                }
            }
            } finally {
            	if (cur!=null) cur.close();
            }
            
            // With nothing to send this is {"tasks":[]}, and the request is still made so that new
            // tasks can be fetched.
            String json="{\"tasks\":"+tasks.toString()+"}"; //формируем json-строку в формате {"tasks":[{"task_id":14,"finish_date":1496503483,"finish_message":"Немедленное выполнение","finish_longitude":76,"finish_latitude":12}, ... ]}
            
            // создаем подключение
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both the connect and socket-read timeouts are 60 000 ms, so a stalled server ends
            // the attempt after a minute with an exception caught below.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000); 
            HttpResponse response=null;
            hc =new org.apache.http.impl.client.DefaultHttpClient(httpParameters);
        	
            if (usePost) {
                //вызываем веб-сервис с помощью POST запроса:
                HttpPost post = new HttpPost("http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SetGetTasksExt");
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("imei", gps_service.lastStatus));
                param.add(new BasicNameValuePair("login",prefs_trade.getTradeServerLogin(context)));
                param.add(new BasicNameValuePair("pass",prefs_trade.getTradeServerPassword(context)));
                param.add(new BasicNameValuePair("tasks", json));
                // UTF-8 form encoding keeps non-ASCII text inside the tasks JSON intact.
                UrlEncodedFormEntity sendentity = new UrlEncodedFormEntity(param,"UTF-8");
                post.setEntity(sendentity);
                response = hc.execute(post);
            } else {
            	//вызываем веб-сервис с помощью GET запроса, добавляя параметры в URL
                String url="http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SetGetTasksExt?login="+URLEncoder.encode(prefs_trade.getTradeServerLogin(context),"UTF-8")+"&pass="+URLEncoder.encode(prefs_trade.getTradeServerPassword(context),"UTF-8")+"&tasks="+URLEncoder.encode(json,"UTF-8")+"&imei="+URLEncoder.encode(gps_service.lastStatus,"UTF-8");
                HttpGet get=new HttpGet(url);
                response = hc.execute(get);
            }    
            // If this body is not a JSON object it is returned as-is, and a user-run sync shows it
            // as the result message.
            strResult=etap_2_service.readEntity(response.getEntity());
            
            //если ответ - это json строка => парсим и добавляем все полученные задания
            if (strResult.startsWith("{") && strResult.endsWith("}")){
                JSONObject jresponse = new JSONObject(strResult);
                
                //Помечаем принятыми задания, которые пришли в ответе
                String ready=idList(jresponse.getString("ready"));
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE trade_task SET is_send=1 WHERE task_id IN (" +ready+ ");");
                
                // Android's org.json getString coerces values to text, so tasks may arrive either
                // as a nested array or as a string holding one.
                JSONArray jtasks = new JSONArray(jresponse.getString("tasks"));
                for (int i=0;i< jtasks.length();i++){
                	JSONObject jtask=jtasks.getJSONObject(i);
                	
                	// A formatter is created for each task and uses the device's default time
                	// zone; create_date and term_date come in Unix seconds and are multiplied by
                	// 1000L into milliseconds, e.g. 1496503483 becomes 1496503483000.
                	@SuppressLint("SimpleDateFormat") 
                	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                	
                	ContentValues cv = new ContentValues();
                	cv.put("task_id", jtask.getInt("task_id"));
                	// Optional link fields are written only when present and non-null, so missing
                	// ones stay NULL in the row.
                	if (!jtask.isNull("tt_id")) cv.put("tt_id", jtask.getInt("tt_id"));
                	if (!jtask.isNull("good_id")) cv.put("good_id", jtask.getInt("good_id"));
                	if (!jtask.isNull("form_id")) cv.put("form_id", jtask.getInt("form_id"));
                	if (!jtask.isNull("tt_code")) cv.put("tt_code", jtask.getString("tt_code"));
                	cv.put("user_name", jtask.getString("user_name"));
                	cv.put("code", jtask.getString("code"));
                	cv.put("priority", jtask.getInt("priority"));
                	cv.put("create_date", formatter.format(1000L*jtask.getLong("create_date")));
                	cv.put("term_date", formatter.format(1000L*jtask.getLong("term_date")));
                	cv.put("message", jtask.getString("message"));
                	cv.put("description", jtask.getString("description"));
            	
                	// SQLiteDatabase.insert reports failure, such as a task_id clash, by returning
                	// -1 rather than throwing, so the params loop below still runs for that task.
                	AppUtils.tradeDbHelper.getWritableDatabase().insert("trade_task",null,cv);
            	
                	//добавим параметры задания в БД
                    JSONArray jparams = new JSONArray(jtask.getString("params"));
                    // Each param row is keyed by the parent task_id together with its own id,
                    // label and value, all stored as strings.
                    for (int j=0;j< jparams.length();j++){
                       JSONObject jparam=jparams.getJSONObject(j);
                       ContentValues cv2 = new ContentValues();
                       cv2.put("task_id",jtask.getInt("task_id"));
                       cv2.put("id",jparam.getString("id"));
                       cv2.put("label",jparam.getString("label"));
                       cv2.put("value",jparam.getString("value"));
                       AppUtils.tradeDbHelper.getWritableDatabase().insert("trade_task_param",null,cv2);
                    }
                }
                
                // Only a non-empty batch produces a user-facing result, a log entry and a sound;
                // an empty one resets the result to null, which onPostExecute reports as success.
                if (jtasks.length()>0){
                	strResult=context.getString(R.string.new_task)+" ("+Integer.toString(jtasks.length())+")"; //уведомляем, что получены новые задания
                	gps_timer.logAsync("Cинхр.: "+strResult,0);
                	
                	// The notification is sent only on silent runs and only when both notification
                	// preferences allow it; a user run shows the result message instead.
                	if (!showProgress && prefs.getTextNotification(context) && prefs_notification.isNotificationNewTask(context))
                  	   AppUtils.showNotification(context, 11);
                	
                	String snd=prefs_sound.getSoundPath(context, "SOUND_NEW_MESSAGE");
                	AppUtils.playSound(context, snd);
                }else strResult=null;
            }
            
        } catch (Exception e) {
        	gps_timer.logAsync("Ош.синхр.задач: "+e.getLocalizedMessage(),0);
            // Falls back to toString when the exception has no message, so the result is never
            // null after a failure and cannot be mistaken for success.
            strResult= e.getLocalizedMessage();
            if (strResult==null) strResult= e.toString();
        } finally {
            // Releases the client's connections whenever hc was created, on success and on failure
            // alike.
            if (hc!=null) hc.getConnectionManager().shutdown();
        }
        
        return strResult;
    }
 
    // приводит список идентификаторов через запятую к числовому виду
    private static String idList(String ids) {
        // Splits on commas, skips blank pieces and joins the parsed longs again, which normalises
        // spacing and leading zeros; e.g. " 05, 9,," becomes "5,9".
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.length() == 0) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(Long.parseLong(id));
        }
        return sb.toString();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return syncTradeTasks();
    }
        
    @Override
    protected void onPostExecute(Object result) {
        String strResult= (String) result;
        super.onPostExecute(strResult);
        try {
            // Failures while dismissing are swallowed so that the result reporting and the
            // follow-up sync still run.
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {}
        
        if (showProgress){
           // Null means success and gets a short toast; any other text, whether an error or the
           // new-task count, goes through showMessage.
           if (strResult==null) Toast.makeText(context, context.getString(R.string.trade_ok), Toast.LENGTH_SHORT).show();
           else	AppUtils.showMessage(strResult, null, context);
           // The message list is refreshed only when the context is a task_main activity.
           if((Activity) context instanceof task_main) ((task_main)context).refreshMessageList(context,"");
        }
        
        // The FormSyncTask, constructed with false, is chained after both success and error and
        // runs on the thread-pool executor rather than the default serial one.
        new FormSyncTask(context,false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!showProgress) return;
        
        progressDialog= new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.sean_wait_connecting));
        progressDialog.setCancelable(true);
        // The spinner can be cancelled; cancelling hands this task to a TradeSyncCancelListener.
        progressDialog.setOnCancelListener(new TradeSyncCancelListener(this));
        progressDialog.show();
    }
 
}
