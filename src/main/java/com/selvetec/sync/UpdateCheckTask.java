/*
 * Checks for an app update in the background and reports the outcome. checkForUpdate asks each URL
 * in AppUtils.updateUrls in turn, and onPostExecute maps the code to a message or opens home. The
 * context field must be set before execute, since onPostExecute always reads strings from it.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;

public final class UpdateCheckTask extends AsyncTask<Object, Integer, Integer> {
    private ProgressDialog progressDialog;
    public boolean showDialogs = true;
    public Context context = null;

    @Override
    protected final Integer doInBackground(Object... params) {
        return checkForUpdate();
    }
    
    /**
     * Stops at the first URL whose result is above 0; with no URLs, or only 0 results, it returns
     * 0. An exception is logged and the last result is returned.
     */
    private Integer checkForUpdate() {
		int result = 0;

		try {
			for (String updateUrl:AppUtils.updateUrls) {
				result = AppUtils.checkUpdate(updateUrl);
				if (result > 0) {
					if (showDialogs) {
						// home.updateUrl records which URL returned 2, but only when dialogs are
						// on.
						if (result == 2) {
							home.updateUrl = updateUrl;
						}
					}
					break;
				}
			}
			
			if (home.serverIndex==2) {
				AppUtils.startPaging(context);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош.AsyncNeedUpdate: " + e.getLocalizedMessage(), 0);			
		}
    	return result;
    }
    
    @Override
    protected final void onPostExecute(Integer result) {
        Integer intResult = result;
        // The message starts as the failure text, so any code other than 1 or 2 reports failure.
        String resultMessage = context.getString(R.string.update_fail);
        super.onPostExecute(intResult);
        
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
        
        if (intResult == 0) resultMessage = context.getString(R.string.update_fail);
        if (intResult == 1) resultMessage = context.getString(R.string.update_no_need);
        if (intResult == 2) resultMessage = context.getString(R.string.update_available);
        
        resultMessage = resultMessage + "!";
        
        gps_timer.logAsync(resultMessage, 0);
        
        if (showDialogs) {
        	// Code 2 reopens home with FLAG_ACTIVITY_CLEAR_TOP, removing the activities above it,
        	// instead of showing a message.
        	if (intResult == 2) {
        		Intent intent = new Intent(context, home.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            context.startActivity(intent);
        	} else {
        		AppUtils.showMessage(resultMessage, null, context);
        	}
        }
    }

    @Override
    protected final void onPreExecute() { 
    	super.onPreExecute();

    	if (showDialogs) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.sean_wait_connecting));
			// With no cancel listener, cancelling hides the dialog while the check keeps running
			// and still reports its result.
			progressDialog.setCancelable(true);
			progressDialog.show();
    	}
    }
}
