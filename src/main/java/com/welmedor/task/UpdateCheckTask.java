package com.welmedor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.StringIds2;

// Update Check Task
public final class UpdateCheckTask extends AsyncTask {

	private ProgressDialog progressDialog;
	/**
	 * context and showResult are set by the caller before execute; no constructor assigns them.
	 */
	public Context context = null;
	public boolean showResult = true;

	/**
	 * Any exception maps to 0, the same as the "none" status.
	 */
	private Integer checkUpdate() {
	    try {
	    	 return AppUtils2.checkForUpdate(context);
		} catch (Exception e) {
			AppUtils2.sendLogInBackground("Ош.AsyncNeedUpdate: " + e.getLocalizedMessage(), context);
		}
		return 0;
	}
	
	@Override
	protected final Object doInBackground(Object ... params) {
		return checkUpdate();
	}

	@Override
	protected final void onPostExecute(Object result1) {
		Integer result = (Integer)result1;
		super.onPostExecute(result);
		
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)	{}
		
		// Codes: 0 none, 1 not required, 2 available; any other value keeps the "none" text.
		String resultDesc = context.getString(StringIds2.updateStatusNone);
		if (result == 0) resultDesc = context.getString(StringIds2.updateStatusNone);
		if (result == 1) resultDesc = context.getString(StringIds2.updateNotRequired);
		if (result == 2) resultDesc = context.getString(StringIds2.updateAvailable);
		
    	AppUtils2.sendLogInBackground(resultDesc + "!", context);
    	// With showResult, an available update reopens JournalActivity with CLEAR_TOP and the
    	// update-dialog flag set. Other results show an info dialog. Without showResult, only an
    	// available update posts a notification.
    	if (showResult) {
			if (result == 2) {
				JournalActivity.showUpdateDialog = true;
				Intent updIntent = new Intent(context, JournalActivity.class);
				updIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(updIntent);
			} else
				AppUtils2.showInfoDialog(resultDesc + "!", null, context);
    	} else
    		if (result == 2)
    			AppUtils2.addNotification(context);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		if (this.showResult) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(StringIds2.updateChecking));
			// There is no cancel listener, so cancelling the dialog does not stop the check.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

}
