/*
 * Downloads each entry of urls in turn to the file path at the same index in filePaths, so callers
 * set the public fields before execute and filePaths must be at least as long as urls. The
 * download loop reports progress as a two-element array: code 0 after connecting, 1 with the
 * content length, 2 with the running byte count. onProgressUpdate uses these codes to swap a
 * spinner dialog for a horizontal bar and then drive it. An empty result string means success;
 * with showProgress on, a single .apk target is then installed. With showProgress off, no dialogs
 * are made and only failures are logged.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadFilesTask extends AsyncTask<Object, Object, Object> {
    public boolean showProgress = true;
    public Context context = null;
    public String[] urls = {};
    public String[] filePaths = {};
    private ProgressDialog connectDialog;
    private ProgressDialog transferDialog;

	/**
	 * Returns "" once every download finishes; the first exception ends the whole loop and returns
	 * its prefixed message, and files already written stay on disk.
	 */
	private String downloadFiles() {

		try {
    		for (int i = 0; i < this.urls.length; i++) {
    			String msgDown = "Загрузка в " + filePaths[i];
    			gps_timer.logAsync(msgDown,0);

    			HttpURLConnection connection = (HttpURLConnection) new URL(this.urls[i]).openConnection();
    			FileOutputStream fileOutput = null;
    			InputStream inputStream = null;
		        // Declared outside the try so the size log after the finally block can read it.
		        int downloadedSize = 0;
    			try {
    			connection.setRequestMethod("GET");
	            connection.setDoOutput(false);
	            connection.connect();
	            publishProgress(new Integer[] {0, 0});

		        // The target file is opened, creating or truncating it, before the response body
		        // is read.
		        fileOutput = new FileOutputStream(new File(filePaths[i]));
		        inputStream = connection.getInputStream();
		        // getContentLength gives -1 when the server sends no length; that value is passed
		        // on unchanged as the bar's maximum.
		        int totalSize = connection.getContentLength();
	            publishProgress(new Integer[] {1, totalSize});

		        byte[] buffer = new byte[1024];
		        int bufferLength = 0;
		        // read returns -1 at end of stream, which ends the loop; each chunk updates the
		        // bar with the cumulative byte count.
		        while ((bufferLength = inputStream.read(buffer)) > 0 ) {
		            fileOutput.write(buffer, 0, bufferLength);
		            downloadedSize += bufferLength;
		            publishProgress(new Integer[] {2, downloadedSize});
		        }
    			} finally {
		        // The nested finally blocks close the output, then the input, then disconnect, so
		        // each runs even if an earlier close throws.
		        try {
		            if (fileOutput != null) fileOutput.close();
		        } finally {
		            try {
		                if (inputStream != null) inputStream.close();
		            } finally {
		                connection.disconnect();
		            }
		        }
    			}

		        // Integer division, so 1536 bytes logs as 1 Kb.
		        msgDown = "Загружено " + Integer.toString(downloadedSize / 1024) + " Kb";
    			gps_timer.logAsync(msgDown,0);
    		}
    		return "";
		} catch (Exception e) {
			return "AsyncTaskLoadFilesURL: " + e.getMessage() + "!";
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadFiles();
	}

    @Override
	protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        try {
	        // Both dialogs are null when showProgress is false, so no dialog is touched; any
	        // exception here, such as a bad cast, is ignored.
	        if ((Integer)values[0] == 0) {
	        	if (this.connectDialog != null) {
	        		this.connectDialog.dismiss();
	        	}
	        	if (this.transferDialog != null) {
	        		this.transferDialog.show();
	        	}
	        }
	        if ((Integer)values[0] == 1 && transferDialog != null) {
		        transferDialog.setMax((Integer)values[1]);
	        }
	        if ((Integer)values[0] == 2 && transferDialog != null) {
	        	transferDialog.setProgress((Integer)values[1]);
	        }
        } catch (Exception e) {};
    }

	@Override
	protected void onPostExecute(Object result) {
	    // The result is always a String from downloadFiles, so this cast holds.
	    String message = (String)result;
		super.onPostExecute(message);
		try {
			if (connectDialog != null) {
				connectDialog.dismiss();
			}
			if (transferDialog != null) {
				transferDialog.dismiss();
			}
        } catch (Exception e) {};

    	// With dialogs shown, a single file ending in ".apk", in any letter case, starts
    	// installation; other successes show the trade_ok text and failures show the error.
    	if (showProgress) {
	    	if (message == "") {
	    		if (filePaths.length == 1 && filePaths[0].toLowerCase().endsWith(".apk")) {
	    			AppUtils.installApk(this.context, filePaths[0]);
	    		} else {
	    			AppUtils.showMessage(this.context.getString(R.string.trade_ok), null, this.context);
	    		}
			} else {
				AppUtils.showMessage(message, null, this.context);
			}
    	} else {
    		if (message != "") {
    			message = "[$] Load: " + message;
	    		gps_timer.logAsync(message,0);
    		}
    	}
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

    	if (showProgress) {
        	// Both dialogs are built here but only the spinner is shown; the transfer bar appears
        	// when progress code 0 arrives.
        	this.connectDialog = new ProgressDialog(this.context);
        	this.transferDialog = new ProgressDialog(this.context);

			this.connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.connectDialog.setMessage(this.context.getString(R.string.sean_wait_connecting));
			this.connectDialog.setCancelable(false);

			this.transferDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.transferDialog.setMessage(this.context.getString(R.string.sean_wait_transferring));
			this.transferDialog.setCancelable(false);

			this.connectDialog.show();
    	}
 	}
}
