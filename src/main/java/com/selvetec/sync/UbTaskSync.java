/*
 * Synchronises the local UB tables with the server's SyncTaskUb endpoint on a background thread.
 * syncUbTasks sends every tasks_ub row and every tasks_ub_log event, then deletes the logged
 * events that the server lists as ready, always keeping the newest one. It then clears all or part
 * of the stored UB tasks and debtors and writes the debts returned by the server. Progress goes
 * through publishProgress as {mode, value} pairs that onProgressUpdate handles: 0 for download
 * size, 1 to switch to a counted horizontal dialog, 2 for the current item. The volatile
 * keepRunning flag lets another thread stop the save loop between debts.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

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
import org.json.JSONArray;
import org.json.JSONObject;

// синхронизация ТЕХ УБ ДЕЛ
// передаем на сервер события из tasks_ub_log и состояние УБ дел
// получаем данные об УБ делах

final public class UbTaskSync  extends AsyncTask {
	
    /**
     * Also decides the update mode: a silent run without the FULL_UPDATE_UB preference asks for
     * the lite update, and every other run asks for a full one.
     */
    private boolean showProgress=true;
    Context context=null;
    private boolean usePost=true;
    /**
     * Checked before each debt in the save loop; volatile so that a false written from another
     * thread is seen by the worker.
     */
    volatile boolean keepRunning=true;
    
    public UbTaskSync(Context context,boolean showProgress){
    	this.context= context;
    	this.showProgress=showProgress;
    }
 
    /**
     * Replaced by a new horizontal dialog when mode 1 arrives, so the reference changes during a
     * run.
     */
    ProgressDialog progressDialog;	// progress dialog modes: 0 - download progress in KB; 1 - set up item counter; 2 - item progress
    
    /**
     * Returns null on full success; otherwise it returns a message for an early stop, a
     * cancellation or an error, or the raw body when the reply is not a JSON object.
     */
    private String syncUbTasks() {
    	String strResult=null;
        // 1 asks the server for the lite update and 0 for a full one; the value also decides which
        // local rows are cleared before loading.
        byte scanUserId;
        
        try {
            if (!AppUtils.isNetworkAvailable(context)) return "Нет соединения с сетью интернет!";
            
            // если последнее событие в логе имеет код 2 - синхронизация не выполняется
			Integer lastLogState=AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT eventCode FROM tasks_ub_log ORDER BY id DESC LIMIT 1");
			// If the newest log event has code 2, the sync does not run and the need_finish_alert
			// text is returned; an empty log gives null and lets the sync proceed.
			if (lastLogState!=null && lastLogState.intValue()==2) return context.getString(R.string.need_finish_alert);
			
    		boolean fullUpdate=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FULL_UPDATE_UB",false);	
			// Example: an automatic run (showProgress false) with FULL_UPDATE_UB false gives 1; a
			// user run, or any run with the flag set, gives 0.
			if (!showProgress && !fullUpdate) scanUserId=1; else scanUserId=0;
			
    		if (showProgress) gps_timer.logAsync("УБ: синхр. USER ("+Byte.toString(scanUserId)+")", 0);
    		else gps_timer.logAsync("УБ: синхр. AUTO ("+Byte.toString(scanUserId)+")", 0);
    		
            //Формируем запрос по данным таблицы  tasks_ub (cинхронизация последних полученных УБ дел)
                        
            JSONArray tasks =new JSONArray();
            // Every tasks_ub row is sent, not only changed ones, with begin and end formatted as
            // 'YYYY-MM-DD HH:MM:SS' text.
            Cursor cur= AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT id, debt_id, type, status, info, employee_comment, strftime('%Y-%m-%d %H:%M:%S', begin) AS begin, strftime('%Y-%m-%d %H:%M:%S', end) AS end FROM tasks_ub;", null);
            if (cur!=null && cur.getCount()>0) 
            {
            	cur.moveToFirst();
            	for (int i=0;i<cur.getCount();i++){
            		String info=cur.getString(4);
            		// Long info text keeps 251 characters plus '...', for 254 in all; null becomes
            		// an empty string because org.json's put with a null value drops the key.
            		if (info!=null && info.length()>254) info=info.substring(0,251)+"...";  // сокращаем info если он слишком длинный
            		if (info==null) info="";
            		
            		String employee_comment=cur.getString(5);
            		if (employee_comment!=null && employee_comment.length()>254) employee_comment=employee_comment.substring(0,251)+"...";  // сокращаем комментарий если он слишком длинный
            		if (employee_comment==null) employee_comment="";            	
            		
            		JSONObject task = new JSONObject();
            		task.put("task_id", cur.getInt(0));
            		task.put("debt_id", cur.getInt(1));
            		task.put("type", cur.getInt(2));
            		task.put("status", cur.getInt(3));
            		task.put("info", info);
            		task.put("employee_comment",employee_comment);
            		task.put("begin", cur.getString(6));
            		task.put("end", cur.getString(7));
                	tasks.put(task);
                    cur.moveToNext();
                }
            }
            // Closed before cur is reused for the log query.
            if (cur!=null) cur.close();
            String tasks_json="{\"tasks\":"+tasks.toString()+"}"; //формируем tasks json-строку в формате {"tasks":[{"task_id":14,"debt_id":1496503483, "type":1, "status":1, "info":"Немедленное выполнение","begin":12,"end":13}, ... ]}
            
            // Формируем запрос на синхронизацию по данным таблицы tasks_ub_log
            JSONArray events =new JSONArray();
            // Events are sent in id order; eventTime becomes Unix seconds through strftime('%s'),
            // and a NULL eventValue is sent as 0.
            cur= AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT id, strftime('%s',eventTime), eventCode, ifnull(eventValue,0) FROM tasks_ub_log ORDER BY id;", null);
            if (cur!=null && cur.getCount()>0) 
            {
            	cur.moveToFirst();
            	for (int i=0;i<cur.getCount();i++){
            		JSONObject event = new JSONObject();
            		event.put("id", cur.getInt(0));
            		event.put("event_time", Long.parseLong(cur.getString(1)));	// eventTime is stored in UTC
            		event.put("event_code", cur.getInt(2));
            		event.put("event_value", cur.getInt(3));
                	events.put(event);
                    cur.moveToNext();
                }
            }
            if (cur!=null) cur.close();
            String events_json="{\"events\":"+events.toString()+"}"; //формируем events json-строку в формате {"events":[{"id":14,"event_time":1496503483, "event_code":12, "event_value":13}, ... ]}
            
            
            // создаем подключение
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000); 
            HttpResponse response;
            DefaultHttpClient hc =new DefaultHttpClient(httpParameters);
            
            if (usePost) {
                HttpPost post = new HttpPost("http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SyncTaskUb");
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("imei", gps_service.lastStatus));
                param.add(new BasicNameValuePair("login",prefs_trade.getTradeServerLogin(context)));
                param.add(new BasicNameValuePair("pass",prefs_trade.getTradeServerPassword(context)));
                param.add(new BasicNameValuePair("tasks", tasks_json));
                param.add(new BasicNameValuePair("events", events_json));
                // lite carries scanUserId as "0" or "1".
                param.add(new BasicNameValuePair("lite", Byte.toString(scanUserId)));
                UrlEncodedFormEntity sendentity = new UrlEncodedFormEntity(param,"UTF-8");
                post.setEntity(sendentity);
                // Asks the server for a gzip-compressed reply.
                post.addHeader("Accept-Encoding", "gzip");
                response = hc.execute(post);
            } else {
            	//вызываем веб-сервис с помощью GET запроса, добавляя параметры в URL
                String url=  "http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SyncTaskUb"+
                "?login="+URLEncoder.encode(prefs_trade.getTradeServerLogin(context),"UTF-8")+
                "&pass="+URLEncoder.encode(prefs_trade.getTradeServerPassword(context),"UTF-8")+
                "&events="+URLEncoder.encode(events_json,"UTF-8")+
                "&tasks="+URLEncoder.encode(tasks_json,"UTF-8")+
                "&imei="+URLEncoder.encode(gps_service.lastStatus,"UTF-8")+
                "&lite="+Byte.toString(scanUserId);
                HttpGet get=new HttpGet(url);
                get.addHeader("Accept-Encoding", "gzip");
                response = hc.execute(get);
            }    
            strResult=etap_2_service.readResponseBody(response,this);
            // The connection manager is shut down right after the body is read, before any parsing
            // or database work.
            hc.getConnectionManager().shutdown();
            
            //если ответ - это json строка для тех УБ => парсим и удаляем обработанные чекпоинты, сохраняем полученные УБ дела
            if (strResult.startsWith("{") && strResult.endsWith("}")){
                JSONObject jresponse = new JSONObject(strResult); // прочитали ответ
                // Cleared so that a fully processed reply counts as success; only cancellation or
                // an exception sets it again.
                strResult=null;
                
                //Помечаем как обработанные чекпоинты, которые пришли списком in полученного ответа
                String ready=idList(jresponse.getString("ready"));
                // Example: ready "4,5,6" with newest log id 6 deletes rows 4 and 5 only. The
                // newest event stays, so the code-2 check at the start of the next sync still sees
                // it.
                String nscript="DELETE FROM tasks_ub_log WHERE id IN (" +ready+ ")"; // если в ответе есть ready - удаляем эти записи из tasks_ub_log, кроме последней записи в логе
                Integer lastLogRow=AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT id FROM tasks_ub_log ORDER BY id DESC");
                if (lastLogRow!=null) nscript+=" AND id<>"+Integer.toString(lastLogRow.intValue());
                // An empty ready list skips the delete entirely.
                if(ready!=null && ready.length()>0) AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript); // удаляем обработанные записи в локальной таблице
                
                JSONArray jtasks = new JSONArray(jresponse.getString("debts"));
                // Mode 1 is published even for zero debts, which replaces the spinner with a
                // horizontal dialog whose maximum is the debt count.
                publishProgress(new Integer[]{1, jtasks.length()});	// настраиваем progress dialog для отображения загрузки УБ дел (используем режим 1)
                // Local rows are cleared only when the server sent at least one debt, so an empty
                // debts list leaves the stored UB data untouched.
                if (jtasks.length()>0) {
                	//Очищаем таблицы УБ перед загрузкой
                	if (scanUserId==0){ // используем полное обновление
                		nscript="DELETE FROM tasks_ub;"; // удаляем все УБ дела
                		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript);
                		nscript="DELETE FROM tasks_ub_debt;"; // удаляем все долги
                		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript);
                	} else { // используем быстрое обновление
                		nscript="DELETE FROM tasks_ub WHERE id<0;"; // удаляем только записи с отрицательным id
                		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript);
                	}
                }
            	gps_timer.logAsync("УБ: принято "+Integer.toString(jtasks.length())+" дел", 0);
                	
                // сохраняем полученные УБ дела
                int paperId=0;
                int paperDebtId=0;
                for (int i=0;i< jtasks.length();i++){
                	// After a cancel, the debts already written stay in the database, the result
                	// becomes the sync and alert_no strings joined, and FULL_UPDATE_UB stays set.
                	if (!keepRunning){
                		strResult=context.getString(R.string.sync)+": "+context.getString(R.string.alert_no).toLowerCase();
                		break;
                	}
                	// Item progress is published only at every ninth debt (i = 0, 9, 18, …), so
                	// the bar may stop short of its maximum.
                	if( (i%9)==0 ) publishProgress(new Integer[]{2, i});
                	JSONObject jtask=jtasks.getJSONObject(i);
                	
                	// сначала сохраняем паспортные данные по УБ
                	paperId=jtask.getInt("id");
                	paperDebtId=jtask.getInt("user_debt_id");
                	String debtor = jtask.getString("debtor");
                	// INSERT OR IGNORE keeps the first row stored for an id. Single quotes are
                	// doubled for the SQL literal, and debtor_top holds an uppercase copy: ab'c is
                	// stored as 'ab''c' and 'AB''C'.
                	nscript="INSERT OR IGNORE INTO tasks_ub_debt (id, user_debt_id, debtor, debtor_top) VALUES("+Integer.toString(paperId)+","+Integer.toString(paperDebtId)+",'"+debtor.replaceAll("'", "''")+"','"+debtor.toUpperCase().replaceAll("'", "''")+"');";
                	AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript);
                	
                	// сохраняем в таблице задач УБ
                	JSONArray jUbTasks = new JSONArray(jtask.getString("tasks"));
                    // Each nested task gets debt_id equal to the debt's id, not its user_debt_id.
                    for (int j=0;j< jUbTasks.length();j++){
                       JSONObject jUbTask=jUbTasks.getJSONObject(j);
                       int task_id=jUbTask.getInt("id");
                       int user_task_id=jUbTask.getInt("user_task_id");
                       String begin=jUbTask.getString("begin");
                       String end=jUbTask.getString("end");
                       int type=jUbTask.getInt("type");
                       String info=jUbTask.getString("info");
                       String comment=jUbTask.getString("comment");
                       String employee_comment=jUbTask.getString("employee_comment");
                       int status=jUbTask.getInt("status");
                       int priority=jUbTask.getInt("priority");
                       // INSERT OR REPLACE replaces any row that clashes on a unique key; begin
                       // and end pass through SQLite datetime(), which yields NULL for text it
                       // cannot parse.
                       nscript="INSERT OR REPLACE INTO tasks_ub (id, debt_id, user_task_id, begin, end, type, info, comment, employee_comment, status, priority) VALUES("+Integer.toString(task_id)+","+Integer.toString(paperId)+","+Integer.toString(user_task_id)+",datetime('"+begin.replaceAll("'", "''")+"'),datetime('"+end.replaceAll("'", "''")+"'),"+Integer.toString(type)+",'"+info.replaceAll("'", "''")+"','"+comment.replaceAll("'", "''")+"','"+employee_comment.replaceAll("'", "''")+"',"+Integer.toString(status)+","+Integer.toString(priority)+");";
                       AppUtils.tradeDbHelper.getWritableDatabase().execSQL(nscript);
                    }
                }
                // The full-update flag is cleared only after a full run completes without
                // cancellation, so an interrupted or failed full update is asked for again next
                // time.
                if (keepRunning && scanUserId==0) AppUtils.setBooleanPref(context, "FULL_UPDATE_UB",false);
            }
            
            gps_timer.logAsync("УБ: конец синхр.", 0);
                
        } catch (Exception e) {
        	gps_timer.logAsync("Ош.синхр.дел: "+e.getLocalizedMessage(),0);
            // As in the trade sync, the result falls back to toString, so it is never null after
            // an exception.
            strResult= e.getLocalizedMessage();
            if (strResult==null) strResult= e.toString();
        }
        
        return strResult;
    }
    
    // приводит список идентификаторов через запятую к числовому виду
    private static String idList(String ids) {
        // Same normalisation as the trade sync: blank pieces are skipped and each id is parsed as
        // a long, so a non-numeric entry throws and ends the sync in the catch block.
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.length() == 0) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(Long.parseLong(id));
        }
        return sb.toString();
    }

    /**
     * Publishes mode 0, which onProgressUpdate shows as a size in kilobytes in the spinner's
     * message; it is public so that download progress can be reported from outside the class.
     */
    public final void reportLoadProgress(int l){
    	publishProgress(new Integer[]{0, l}); // передает данные о загрузке для отображения
    }
 
    @Override
    protected Object doInBackground(Object... params) {
        return syncUbTasks();
    }
        
    @Override
    protected void onPostExecute(Object result) {
        String strResult= (String) result;
        super.onPostExecute(strResult);
        // Dismisses whichever dialog is current: the first spinner, or the horizontal one created
        // in mode 1.
        if (progressDialog != null) progressDialog.dismiss();
        
        if (showProgress){
           // Success is reported through showMessage with a false flag, and no follow-up task is
           // started afterwards.
           if (strResult==null) AppUtils.showMessage(context,context.getString(R.string.trade_ok),false);
           else	AppUtils.showMessage(strResult, context.getString(R.string.sync), context);
        }   
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!showProgress) return;
        progressDialog= new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.sean_wait_connecting));
        // Cannot be cancelled while connecting and downloading; cancelling becomes possible only
        // once mode 1 swaps in the horizontal dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override
    protected final void onProgressUpdate(Object... progress) {
    	// The cast relies on every publishProgress call here passing an Integer[] of {mode,
    	// value}.
    	Integer[] iprogress=(Integer[]) progress;
    	super.onProgressUpdate(iprogress);  
    	try {
	        // Each mode check also requires showProgress, because progressDialog is null on silent
	        // runs; any failure is logged rather than rethrown.
	        if(showProgress && iprogress[0]==0) progressDialog.setMessage(context.getString(R.string.loading)+"... "+Integer.toString(iprogress[1])+" кб");
	        if(showProgress && iprogress[0]==1) {
	        	// Mode 1 replaces the spinner rather than restyling it; the new dialog can be
	        	// cancelled, which hands this task to a UbSyncCancelListener.
	        	if (progressDialog != null) progressDialog.dismiss();
	        	progressDialog= new ProgressDialog(context);
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        	progressDialog.setMessage(context.getString(R.string.sean_wait));
	            progressDialog.setMax(iprogress[1]);
	            progressDialog.setCancelable(true);
	            progressDialog.setOnCancelListener(new UbSyncCancelListener(this));
	            progressDialog.show();
	        }
	        if(showProgress && iprogress[0]==2) progressDialog.setProgress(iprogress[1]);
    	} catch (Throwable e) { gps_timer.logAsync("Ош.onProgress: "+e.getLocalizedMessage(),0);}
    }
}
