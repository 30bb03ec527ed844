/*
 * Uploads a list of files to the trade server over HTTP on a background thread, skipping files the
 * server already holds. For each item, uploadFiles first asks GetTradeFileInfo for the stored
 * CRC32 and length, and posts a multipart body to SetTradeFile only when they differ. While that
 * body is written, ProgressMultipartEntity reports byte counts back through
 * FileUploadProgressListener and publishTransferProgress. onProgressUpdate turns the numeric codes
 * 0 to 3 into switches between a connecting spinner and a transfer bar. The result string is null
 * when no message was produced; onPostExecute shows or logs it and may chain a WorkUploadTask.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.seller.TradeDb;
import com.selvetec.seller.async.WorkUploadTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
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

public final class FileUploadTask extends AsyncTask<String, Integer, String> {
    /**
     * Both dialogs are created in onPreExecute only when showDialogs is true; otherwise they
     * remain null.
     */
    private ProgressDialog connectDialog = null; 
    private ProgressDialog transferDialog = null; 
    private Context context;
    private boolean showDialogs = true;
    /**
     * Size of the current multipart body in bytes, taken just before posting and sent as the
     * transfer bar maximum with code 1.
     */
    private long contentLength = 0;
    private UploadItem[] items;   
    /**
     * First argument passed to execute, stored only after the item loop completes; onPostExecute
     * compares it with "upload_works".
     */
    private String command;
	
    /**
     * Builds one UploadItem per path, passing null or an empty string for the other constructor
     * arguments. An empty array gives a run that uploads nothing and returns null.
     */
    public FileUploadTask(Context ctx, boolean showDlg, String[] files) {
    	context = ctx;
    	showDialogs = showDlg;
    	items = new UploadItem[files.length];
    	for (int i=0; i<files.length; i++)
    		items[i] = new UploadItem(files[i], null, null, "", null);
    }
 
    /**
     * Keeps the caller's array itself, and dialogs are always shown for this form.
     */
    public FileUploadTask(Context ctx, UploadItem[] items) {
    	context = ctx;
    	showDialogs = true;
    	this.items = items;
    }

    // lets the upload progress listener report from the writing thread
    void publishTransferProgress(Integer... values) {
    	publishProgress(values);
    }

    /**
     * Processes items in order and returns null if no message was produced; otherwise it returns
     * the last message assigned to ret, or the raw server reply when a file-info response is
     * malformed. Any Throwable stops the remaining items and becomes an error string.
     */
    private String uploadFiles(String... command) {
    	String ret = null;   
    	try {
    		AppUtils.prepareUpload(context);         	
    		//upload data files 
    		for (UploadItem item : items) {
    			File uploadThis = new File(item.path);
                // Missing, unreadable, non-regular or empty files are logged and skipped. When
                // AppUtils.skipMissingFiles allows it, they are still marked uploaded: photos by
                // the .jpg extension and the new-client XML by its name.
                if (!uploadThis.exists() || !(uploadThis.canRead()) || !uploadThis.isFile() || (uploadThis.length() == 0)) {
                	String errMsg = "Выгрузка: " + item.path + " не найден!";
                	gps_timer.logAsync(errMsg, 0);
                	if (AppUtils.skipMissingFiles()) {
                		if (item.path.toLowerCase().endsWith(".jpg"))
                			AppUtils.markPhotoUploaded(item.path);
                		if (item.path.toLowerCase().contains("clients_tt_new.xml"))
                			AppUtils.markNewClientsUploaded();
                	}
                	continue;
                }
                // The local CRC32 and length are compared later against the server's stored file
                // info and against the checksum returned after posting.
                long siteChksm = AppUtils.fileCrc32(item.path);
                long siteLength = uploadThis.length();
                // The server-side path uses a backslash: for title "photos" and file /sdcard/a.jpg
                // it is photos\a.jpg, or photos\ followed by the suffix when a suffix is set.
                String jpgDstPath = item.title + "\\" + uploadThis.getName();
            	if (item.suffix != null)
            		jpgDstPath = item.title + "\\" + item.suffix;

                //send check file info requst to the server
            	DefaultHttpClient httpClient = new DefaultHttpClient();           	
            	// A fresh client is created for each item; the finally block shuts its connection
            	// manager down on every exit path, including continue and the early return.
            	try {
            	HttpGet httpGet = new HttpGet(
        				"http://" + prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/GetTradeFileInfo?" 
        				+ "imei=" + gps_service.lastStatus
        				+ "&file=" + URLEncoder.encode(jpgDstPath, "UTF-8")
        				+ "&login=" + URLEncoder.encode(prefs_trade.getTradeServerLogin(context), "UTF-8")
        				+ "&pass=" + URLEncoder.encode(prefs_trade.getTradeServerPassword(context), "UTF-8")
        		);
        		HttpParams httpParameters = httpClient.getParams();
        		// Connect and read timeouts are both 60 seconds, so a silent server ends up as an
        		// exception in the outer catch.
        		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        		HttpConnectionParams.setSoTimeout(httpParameters, 60000);           				          
        		HttpEntity httpEntity = httpClient.execute(httpGet).getEntity(); 
        		String res = etap_2_service.readEntity(httpEntity);
        		// The reply must be "checksum;length" with a hex CRC32 and a decimal size; for
        		// example, "1a2b3c4d;2048" gives 0x1a2b3c4d and 2048 bytes. Anything else is
        		// returned at once as the result, and later items are not processed.
        		String [] splt = res.split(";");
        		if (splt.length != 2 || !AppUtils.isHex(splt[0]) || !AppUtils.isNumeric(splt[1])) {
        			return res;
        		}
        		long recvChksm = Long.parseLong(splt[0], 16);
        		long recvLength = Long.parseLong(splt[1]);
        		//file exists on server
        		if (recvChksm == siteChksm && recvLength == siteLength) { 
        			// When both checksum and length match, the file counts as already uploaded. It
        			// gets the same marking and optional deletion as a successful post, but
        			// uploadAbLog is not called, and this message becomes the result instead of
        			// the success text.
        			String logMsg = "Файл " + item.path + " уже есть на сервере!";
        			ret = logMsg;
        			gps_timer.logAsync("Upload HTTP: " + logMsg, 0);
        			if (item.path.toLowerCase().endsWith(".jpg"))
       				 	AppUtils.markPhotoUploaded(item.path);
       				if (item.path.toLowerCase().contains("clients_tt_new.xml"))
       					AppUtils.markNewClientsUploaded();
       				if (item.deleteAfter)
       					uploadThis.delete();
        			continue;	
        		}

        		//upload the file
        		publishProgress(0, 0);
                // Code 0 has just swapped the spinner for the transfer bar; the listener then
                // reports written bytes as code 2 while the body is sent.
                ProgressMultipartEntity multipart = new ProgressMultipartEntity(this, new FileUploadProgressListener(this));
                multipart.addPart("userfile", new FileBody(uploadThis));
                // add login, pass und imei parameters
                StringBody prop = new StringBody(prefs_trade.getTradeServerLogin(context));
                multipart.addPart("login", prop);
                prop = new StringBody(prefs_trade.getTradeServerPassword(context));
                multipart.addPart("pass", prop);
                prop = new StringBody(gps_service.lastStatus);
                multipart.addPart("imei", prop);
            	String jpgFilePath = item.title + "\\" + uploadThis.getName();
            	if (item.suffix != null)
            		jpgFilePath = item.title + "\\" + item.suffix;
            	prop = new StringBody(jpgFilePath);
                multipart.addPart("file", prop);
                //add comment, client code and other optional fields
                if (item.prefix != null) {
                	// The comment and client-code parts are encoded as UTF-8 explicitly; the other
                	// string parts use StringBody's default charset.
                	prop = new StringBody(item.prefix, Charset.forName("UTF-8"));
                    multipart.addPart("comment", prop);                  	
                }
                if (item.code != null) {
                	prop = new StringBody(item.code, Charset.forName("UTF-8"));
                    multipart.addPart("cod_clients_tt", prop);                  	
                }
                if (item.note != null) {
                	prop = new StringBody(item.note);
                    multipart.addPart("goods_guid", prop);                  	
                }
                // Optional numeric fields are added only when greater than zero.
                if (item.kind > 0) {
                	prop = new StringBody(Integer.toString(item.kind));
                    multipart.addPart("task_id", prop);                  	
                }
                if (item.timestamp > 0) {
                	prop = new StringBody(Integer.toString(item.timestamp));
                    multipart.addPart("create_ts", prop);                  	
                }
                if (item.latitude > 0) {
                	prop = new StringBody(Double.toString(item.latitude));
                    multipart.addPart("lon", prop);                  	
                }
                if (item.longitude > 0) {
                	prop = new StringBody(Double.toString(item.longitude));
                    multipart.addPart("lat", prop);                  	
                }

                // This is the total length of all parts; for example, 204800 bytes is logged as
                // 200 kb and sent as the bar maximum, and code 2 with 0 then resets the bar.
                contentLength = multipart.getContentLength();
                String logMsg = "Выгрузка " + Integer.toString((int) (contentLength / 1024)) + "кб...";
                gps_timer.logAsync(logMsg, 0);
                publishProgress(1,(int)contentLength);
                publishProgress(2,0);
                HttpPost httpPost = new HttpPost("http://" + prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/SetTradeFile");
                httpPost.setEntity(multipart);
                // Blocks while the entity is written; the code-2 ticks are produced on this
                // background thread during the write.
                HttpResponse response = httpClient.execute(httpPost);
                // Code 3 switches back to the spinner while the server's reply is read.
                publishProgress(3,0);
                HttpEntity httpEntity2 = response.getEntity(); 
                String res2 = etap_2_service.readEntity(httpEntity2);
                // The server answers with the CRC32 it computed, in hex. Only a match with the
                // local checksum counts as success: the item is then marked uploaded, photos with
                // a client code are passed to TradeDb.uploadAbLog, and the file is deleted if
                // requested.
                if (AppUtils.isHex(res2) && siteChksm == Long.parseLong(res2, 16)) {
	                logMsg = "Выгрузка OK: " + uploadThis.getName();
	                gps_timer.logAsync(logMsg, 0);
	                if (item.path.toLowerCase().endsWith(".jpg")) {                    	
	                	if (item.code != null)
	                		TradeDb.uploadAbLog(item);
	                	AppUtils.markPhotoUploaded(item.path);                    	
	                }
	                if (item.path.toLowerCase().contains("clients_tt_new.xml")) {
	                	AppUtils.markNewClientsUploaded();
	                }
	                if (item.deleteAfter)
	                	uploadThis.delete();
                } else {
    	        	// A mismatch or non-hex reply leaves the file in place and sets the result to
    	        	// a checksum error for this path.
    	        	ret = "Ошибка CRC32 для " + uploadThis.getAbsolutePath(); 
    	        	String errMsg = "Выгрузка HTTP: " + res2;
	                gps_timer.logAsync(errMsg, 0);
                }
            	} finally {
            		httpClient.getConnectionManager().shutdown();
            	}
    		}
    		// Only the first execute argument is kept, and this line is reached only when the loop
    		// ends without an early return or exception.
    		if (command != null && command.length > 0)
    			this.command = command[0]; 
    		return ret;
    	} catch (Throwable e) {
    		// Builds the user message from the exception: its toString when there is no localized
    		// message, and a fixed server-not-responding text when that message is literally
    		// "null".
    		String m = "";
    		if (e.getLocalizedMessage() == null)
    			m = e.toString();
    		else {
    			m = e.getLocalizedMessage();
    			if (m.trim().equalsIgnoreCase("null"))
    				m = "сервер не отвечает!";
    		}
    		ret = "Ошибка передачи файлов: " + m; 
    		String errMsg = "Ош: " + e.getMessage();
    		gps_timer.logAsync(errMsg, 0);
    		errMsg = "Ош: " + e.toString();
    		gps_timer.logAsync(errMsg, 0);            
    	}
    	return ret;
    }	
    @Override
    protected String doInBackground(String... command) {
    	// Runs on the AsyncTask worker thread; the returned string reaches onPostExecute on the UI
    	// thread.
    	return uploadFiles(command);
    }
	
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	// Any failure while closing dialogs, showing the result or starting the follow-up task is
    	// logged rather than propagated.
    	try {
    		if (connectDialog != null)
    			connectDialog.dismiss();
    		if (transferDialog != null)
    			transferDialog.dismiss();
    		// With dialogs on, a null result shows the trade_ok string; with dialogs off, only
    		// non-null results are logged.
    		if (showDialogs) {
	    		if (result == null)
	    			AppUtils.showMessage(context.getString(R.string.trade_ok), null, context);
	    		else {
	    			AppUtils.showMessage(result, null, context);
		        	String errMsg = "Upload result: " + result;
		        	gps_timer.logAsync(errMsg, 0);		    		
	    		}
    		} else if (result != null) {
	        	String errMsg = "Upload result: " + result;
	        	gps_timer.logAsync(errMsg, 0);		    		
    		}
    		// The "upload_works" command chains a WorkUploadTask on the shared thread pool
    		// executor, passing on the same dialog setting.
    		if (command != null && command.equalsIgnoreCase("upload_works")) {
    			WorkUploadTask task = new WorkUploadTask(context, showDialogs);
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    		}
		} catch (Throwable ex) {
			gps_timer.logAsync("Ош.выгрузки: " + ex.getLocalizedMessage(), 0);			
		}
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	// Only the connect spinner is shown at first; code 0 later hides it and shows the transfer
    	// bar. Neither dialog can be cancelled by the user.
    	if (showDialogs) {
	   		connectDialog = new ProgressDialog(context);
	   		transferDialog =new ProgressDialog(context);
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
    protected void onProgressUpdate(Integer... progress) {
    	super.onProgressUpdate(progress);
    	try {
    		// Codes: 0 swaps to the transfer bar, 1 sets the bar maximum to progress[1], 2 sets
    		// the bar position to progress[1] bytes, and 3 swaps back to the spinner with the
    		// transferring message.
    		if (progress[0] == 0) {
    			if (connectDialog != null)
    				connectDialog.hide();
    			if (transferDialog != null)
    				transferDialog.show();
    		}
    		if (progress[0] == 1) {
    			if (transferDialog != null)
    				transferDialog.setMax(progress[1]);
    		}
    		if (progress[0] == 2) {
    			if (transferDialog != null)
    				transferDialog.setProgress(progress[1]);
    		}
    		if (progress[0] == 3) {
    			connectDialog.setMessage(context.getString(R.string.sean_wait_transferring));
    			if (transferDialog != null)
    				transferDialog.hide();
    			if (connectDialog != null)
    				connectDialog.show();
    		}	
    	} catch (Throwable ex) {
			gps_timer.logAsync("Ош.onProgress: " + ex.getLocalizedMessage(), 0);			
    	}
    }
}
