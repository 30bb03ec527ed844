/*
 * Uploads each file queued in tasks_ub_media to the trade server in the background, with two
 * progress dialogs on the UI thread. For each row, it first asks the server for the CRC32 and size
 * of a file with that name. A match means the file is already there; otherwise the file is posted
 * as multipart form data and the reply is checked against the local values again. Progress travels
 * as Integer pairs of kind and value from doInBackground and UploadProgressListener into
 * onProgressUpdate. The result string, null when nothing failed, is shown or logged in
 * onPostExecute.
 */
package com.selvetec.ukrborg;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UploadMediaTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The only constructor sets this field to true, and no code here changes it, so the dialogs
	 * are always created.
	 */
	private boolean showProgress = true;
	
	/**
	 * The content length of the current multipart body, used as the transfer bar's maximum.
	 */
	private long bytesTotal = 0;
	/**
	 * connectDialog is a spinner for the connect and reply waits, and transferDialog a horizontal
	 * bar for the byte transfer. Both are created in onPreExecute.
	 */
	private ProgressDialog connectDialog = null;
	private ProgressDialog transferDialog = null;
	private Context context = null;
	
	public UploadMediaTask(Context context)
	{
		this.context = context;
		this.showProgress = true;
	}
	
	// lets the upload progress listener report from the writing thread
	void publishTransferProgress(Integer... values) {
		// Casting to Object[] passes the Integer array as the varargs array itself, so
		// onProgressUpdate can cast it back to Integer[].
		publishProgress((Object[]) values);
	}

	/**
	 * Returns null when every row went through without error, otherwise a message; a later row's
	 * message replaces an earlier one. A malformed reply to a check request returns that reply at
	 * once, so the remaining rows wait for the next run.
	 */
	private String uploadPendingMedia()
	{
		String result = null;
		
		try {
			AppUtils.init(context);

	        // The array starts empty, so the loop below does nothing if the query fails before
	        // filling it or finds no rows.
	        MediaRecord [] media = new MediaRecord[] {};
	        
			Cursor cur = null;
			
			try {
				// Rows are read newest first because of ORDER BY id DESC.
				cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT id,debt_id,mediatype,strftime('%s',stamp) as stamp,path,comment,longitude,latitude FROM tasks_ub_media ORDER BY id DESC", null);
				if(cur!=null) {
					if(cur.getCount()>0) {
						media = new MediaRecord[cur.getCount()];
						cur.moveToFirst();
						for(int i=0; i<cur.getCount(); i++) {
							media[i] = new MediaRecord(UploadMediaTask.this, 
							    cur.getInt(cur.getColumnIndex("id")), 
							    cur.getInt(cur.getColumnIndex("debt_id")), 
							    cur.getInt(cur.getColumnIndex("mediatype")), 
							    cur.getLong(cur.getColumnIndex("stamp")), 
							    cur.getString(cur.getColumnIndex("path")), 
							    cur.getString(cur.getColumnIndex("comment")), 
							    cur.getDouble(cur.getColumnIndex("longitude")), 
							    cur.getDouble(cur.getColumnIndex("latitude")));
							cur.moveToNext();
						}
					}
				}
			} catch(Exception ex) {
				// A query error is logged here and does not reach the outer handler.
				gps_timer.logAsync("Ош.медиасписка: "+ex.getLocalizedMessage(), 0);
			}
			
			// The cursor is closed whether or not reading failed.
			if(cur!=null)
				if(!cur.isClosed())
					cur.close();
	        
	        for(MediaRecord current : media) {
	        	File f = new File(current.path);
	        	// A file that is absent, unreadable, not a regular file or empty has its row
	        	// dropped, but only when isStorageAvailable is true. Otherwise the row goes on to
	        	// the upload attempt.
	        	if((!f.exists() || !f.canRead() || !f.isFile() || f.length()==0) && AppUtils.isStorageAvailable()) {
	        		result = "Файл "+f.getName()+" не найден!";
 			        gps_timer.logAsync("Upload UB Media: "+result, 0);
	        		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM tasks_ub_media WHERE id="+Integer.toString(current.id));
	        		continue;
	        	}

		       	// The local CRC32 and length are computed once and used for both the pre-check and
		       	// the check after upload.
		       	long crc32local = AppUtils.fileCrc32(current.path);
		       	long lengthlocal = f.length();

	        	DefaultHttpClient client = new DefaultHttpClient();
	    		HttpParams params = client.getParams();
 			    // 20-second limits for connecting and for each socket read.
 			    HttpConnectionParams.setConnectionTimeout(params, 20000);
 			    HttpConnectionParams.setSoTimeout(params, 20000);
	        	try {
		       	
	        	// In the check request the file name, login and password are URL-encoded, and
	        	// gps_service.lastStatus is sent as imei as it is.
	        	HttpGet connect = new HttpGet("http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SyncFileUb?imei="+gps_service.lastStatus+"&file="+URLEncoder.encode(f.getName(),"UTF-8")+"&login="+URLEncoder.encode(prefs_trade.getTradeServerLogin(context),"UTF-8")+"&pass="+URLEncoder.encode(prefs_trade.getTradeServerPassword(context),"UTF-8"));
	        	HttpResponse response = client.execute(connect);
                HttpEntity entity = response.getEntity();
                String replyEntity = etap_2_service.readEntity(entity);
                // The reply must be hexCrc;length, e.g. 1a2b3c4d;20480. Anything else is returned
                // as the result, and the finally block still shuts the client down.
                String[] crc32size = replyEntity.split(";");
                if(!(crc32size.length==2 && AppUtils.isHex(crc32size[0]) && AppUtils.isNumeric(crc32size[1])))
                    return replyEntity;

                // In the example, the CRC parses as 0x1a2b3c4d = 439041101 and the length as 20480
                // bytes.
                long crc32Server = Long.parseLong(crc32size[0], 16);
                long lengthServer = Long.parseLong(crc32size[1]);
                
	        	// An equal CRC and size mean the server already holds this file, so the row and
	        	// the local file are removed without uploading.
	        	if(crc32Server==crc32local && lengthServer==lengthlocal)
	        	{
	        		result = "Файл "+f.getName()+" уже есть на сервере!";
 			        gps_timer.logAsync("Upload UB Media: "+result, 0);
	        		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM tasks_ub_media WHERE id="+Integer.toString(current.id));
	        		f.delete();
	        		continue;
	        	}
		        
	        	// Kind 0 swaps the connect spinner for the transfer bar.
	        	publishProgress(new Integer[]{0,0});
	        	
	    		// загрузка файла
			    ProgressMultipartEntity upload_multipart = new ProgressMultipartEntity(UploadMediaTask.this, new UploadProgressListener(this));
	    		FileBody upload_file = new FileBody(f);

	    		upload_multipart.addPart("userfile", upload_file);
	    		upload_multipart.addPart("login", new StringBody(prefs_trade.getTradeServerLogin(context)));
	    		upload_multipart.addPart("pass", new StringBody(prefs_trade.getTradeServerPassword(context)));
	    		upload_multipart.addPart("imei", new StringBody(gps_service.lastStatus));
	    		upload_multipart.addPart("file", new StringBody(f.getName()));
	    		upload_multipart.addPart("debt_id", new StringBody(Integer.toString(current.debtId)));
	    		upload_multipart.addPart("mediatype", new StringBody(Integer.toString(current.mediaType)));
	    		upload_multipart.addPart("stamp", new StringBody(Long.toString(current.stamp)));
	    		upload_multipart.addPart("comment", new StringBody(current.comment, Charset.forName("UTF-8")));
	    		upload_multipart.addPart("longitude", new StringBody(Double.toString(current.longitude)));
	    		upload_multipart.addPart("latitude", new StringBody(Double.toString(current.latitude)));

	    		// The content length covers the whole multipart body, including form fields and
	    		// boundaries, not just the file.
	    		bytesTotal = upload_multipart.getContentLength();

 				// The logged size is in whole kilobytes, e.g. a 20480-byte body logs 20.
 				gps_timer.logAsync("Выгрузка "+Integer.toString((int)(bytesTotal/1024))+"кб...", 0);
	    		
				// Kind 1 sets the bar maximum; a length above Integer.MAX_VALUE would wrap in the
				// int cast.
				publishProgress(new Integer[]{1,(int)bytesTotal});

		        // Kind 2 with 0 resets the bar before writing; UploadProgressListener sends
		        // further kind 2 updates while the body is written.
		        publishProgress(new Integer[]{2,0});
		       
 			    HttpPost url_post = new HttpPost("http://"+prefs_trade.getTradeServerHost(context)+"/WebSky/service.php/SyncFileUb");			    		
		        url_post.setEntity(upload_multipart);
		    	response = client.execute(url_post);
		                
		        // Kind 3 hides the bar and shows the spinner while the reply is read.
		        publishProgress(new Integer[]{3,0});
		    	
                entity = response.getEntity();
                replyEntity = etap_2_service.readEntity(entity);
		       	crc32size = replyEntity.split(";");

		       	// Success requires a well-formed reply whose CRC and length both match the local
		       	// values. On a mismatch the row and file are kept for a later run, an error result
		       	// is set, and the loop moves on to the next row.
		       	if(crc32size.length==2 && AppUtils.isHex(crc32size[0]) && AppUtils.isNumeric(crc32size[1]) && Long.parseLong(crc32size[0], 16)==crc32local && Long.parseLong(crc32size[1])==lengthlocal) {
	        		gps_timer.logAsync("Выгрузка OK: "+f.getName(), 0);
	        		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM tasks_ub_media WHERE id="+Integer.toString(current.id));
	        		f.delete();
	        	}
	        	else {
                    result = "Ошибка CRC32 для " + f.getAbsolutePath();
                    gps_timer.logAsync("Выгрузка HTTP: " + replyEntity, 0);
                }
	        	} finally {
	        		// A new client is built for each file, and its connection manager is shut down
	        		// here even after an early return.
	        		client.getConnectionManager().shutdown();
	        	}
	        }
		} catch (Throwable t) {
			// An empty message, or one reading null, is replaced by a fixed message before the
			// common prefix is added.
			result = t.getLocalizedMessage();
			if(result==null || result.trim().equalsIgnoreCase("null"))
				result = "сервер не отвечает!";
			result = "Ошибка передачи файлов: " + result;
		}
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		// Runs off the UI thread; the String it returns goes to onPostExecute.
		return uploadPendingMedia();
	}
	
	@Override
	protected final void onPostExecute(Object arg)
	{
		// A null result counts as success and shows the trade_ok string.
		String result = (String)arg;
		super.onPostExecute(result);
		
		try {
			// Both dialogs are dismissed before the result is shown; the null checks cover dialogs
			// that were never created.
			if(connectDialog!=null)
				connectDialog.dismiss();
			if(transferDialog!=null)
				transferDialog.dismiss();

			if(showProgress)
			{
				if(result==null)
					AppUtils.showMessage(context.getString(R.string.trade_ok), null, context);
				else
					AppUtils.showMessage(result, null, context);
			}
			else
			{
				if(result!=null)
					gps_timer.logAsync("Upload result: "+result, 0);
			}
		} catch(Throwable t1) {
			gps_timer.logAsync("Ош.выгрузки: " + t1.getLocalizedMessage(), 0);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();

		if(showProgress)
		{
	    	// Only the spinner is shown at first; the bar appears on the first kind 0 update.
	    	connectDialog = new ProgressDialog(context);
	    	transferDialog = new ProgressDialog(context);
	    	
	    	connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	connectDialog.setMessage(context.getString(R.string.sean_wait_connecting));
	    	connectDialog.setCancelable(false);

	    	transferDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	transferDialog.setMessage(context.getString(R.string.sean_wait_transferring));
	    	transferDialog.setCancelable(false);
	    	
	    	connectDialog.show();
		}
	}

	@Override
	protected final void onProgressUpdate(Object... progress_params_par)
	{
		// The cast holds because every publishProgress call in this class and in
		// UploadProgressListener passes an Integer array.
		Integer [] progress_params = (Integer[]) progress_params_par;
		
    	super.onProgressUpdate(progress_params);
    	
	        try {
	        	// Kind codes are 0 to show the bar, 1 to set its maximum, 2 to set its progress,
	        	// and 3 to go back to the spinner; the second element is read only for kinds 1 and
	        	// 2.
	        	if(progress_params[0]==0)
	        	{
	    	    	if(connectDialog!=null)
	    	    		connectDialog.hide();
	    	    	if(transferDialog!=null)
	    	    		transferDialog.show();
	        	}

	        	if(progress_params[0]==1 && transferDialog!=null)
	        		transferDialog.setMax(progress_params[1]);

	        	if(progress_params[0]==2 && transferDialog!=null)
	        		transferDialog.setProgress(progress_params[1]);

	        	if(progress_params[0]==3)
	        	{
	        		// The spinner keeps the transferring message while the server's reply is
	        		// awaited.
	        		connectDialog.setMessage(context.getString(R.string.sean_wait_transferring));
	        		
	    	    	if(transferDialog!=null)
	    	    		transferDialog.hide();
	    	    	if(connectDialog!=null)
	    	    		connectDialog.show();
	        	}
	        } catch (Throwable t1) {
	      	  	// UI errors during progress updates are only logged, so they do not end the
	      	  	// upload.
	      	  	gps_timer.logAsync("Ош.onProgress: " + t1.getLocalizedMessage(), 0);
	        }
    }
}
