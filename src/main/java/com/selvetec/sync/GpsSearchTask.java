/*
 * Finds a GPS fix in the background while a cancelable dialog shows two tracking-service counters,
 * then hands the result to the screen that started it. searchPosition tries AppUtils.getPosition
 * once; on a miss it restarts gps_service and polls until the configured time runs out or
 * GpsSearchCancelListener sets cancelled. On success, onPostExecute reopens order screens, fills
 * coordinate and address fields in the table editor, or starts trade-net loading on seller_new_tt.
 * On failure it warns the user and, on seller_zayavka, tags the client code.
 */
package com.selvetec.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvetec.seller.seller_new_tt;
import com.selvetec.seller.seller_table_edit;
import com.selvetec.seller.seller_zayavka;
import com.selvetec.seller.seller_zayavka_v2;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_traker;

import java.text.DecimalFormat;

public final class GpsSearchTask extends AsyncTask<Object, Integer, double[]> {               
	/**
	 * Both result branches of onPostExecute cast this to Activity, and the cancel listener reads
	 * it as well.
	 */
	public Context context = null;
	/**
	 * Passed unchanged to AppUtils.getPosition on every attempt; callers can change these public
	 * thresholds before execute.
	 */
	public int accuracy = 99;
	public int satellites = 5;
	/**
	 * When true, a successful fix is also looked up with AppUtils.getAddress into address.
	 */
	public boolean needAddress = false;

	public GpsSearchTask(Context ctx) {
    	this.context = ctx;		
	}
	
	private ProgressDialog progressDialog;	
	/**
	 * Set from the UI thread by the cancel listener and read by the polling loop on the worker
	 * thread, hence volatile.
	 */
	volatile boolean cancelled = false;
	
    private double[] searchPosition() {
    	double[] xy = null;
    	// Search budget in milliseconds, reduced by 1000 per poll; for example, 30000 allows at
    	// most 30 polls, and zero or less skips polling after the first miss.
    	long wt = prefs_traker.getFindTimeGPS(context);
    	xy = AppUtils.getPosition(accuracy, satellites);
    	if (xy == null) {
    		// The tracker service is stopped and started again before polling begins.
    		context.stopService(new Intent(context, gps_service.class));
    		gps_timer.logAsync("Принуд. поиск GPS (рестарт)", 0);
    		AppUtils.startTracker(context);
    		// poll once a second until a fix arrives, time runs out or the search is cancelled
    		while (wt > 0 && !cancelled) {
        		try {
        			Thread.sleep(1000);
        			wt -= 1000;
        			// Reports gpsStopCount and gpsFailCount, which onProgressUpdate shows as a
        			// pair after the satellites label.
        			publishProgress(gps_service.gpsStopCount, gps_service.gpsFailCount);
        			xy = AppUtils.getPosition(accuracy, satellites);
        			if (xy != null) {
        				if (needAddress) {
        					address = AppUtils.getAddress(context, xy[0], xy[1]);
        				}        					
        				break;
        			}
        		} catch (InterruptedException e) {/*do nothing*/}
        	}
    	} else {
    		if (needAddress) {
    			address = AppUtils.getAddress(context, xy[0], xy[1]);
    		}
    	}        	
    	// Null when no fix arrived within the budget or the search was cancelled.
    	return xy;
	}
	
    /**
     * Holds getAddress's result when needAddress is set and a fix was found; otherwise it keeps
     * its empty initial value.
     */
    private String address = "";

    @Override
	protected double[] doInBackground(Object... arg0) {
		return searchPosition();
	}     

	@Override
	protected void onPostExecute(double[] xy) {
		super.onPostExecute(xy);
		try {
			// Errors while dismissing the dialog are ignored so the result handling below still
			// runs.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception ex) { /* do nothing */ }
		if (xy != null) {
			gps_timer.logAsync("Удачный поиск GPS", 0);
			//seller_zayavka
	        if (((Activity) context) instanceof seller_zayavka) {
	            // An order screen is replaced by a fresh instance of the same activity, and the
	            // current one is finished.
	            context.startActivity(new Intent(context, seller_zayavka.class));
	            ((seller_zayavka) context).finish();
	        } else if (((Activity) context) instanceof seller_zayavka_v2) {
	            context.startActivity(new Intent(context, seller_zayavka_v2.class));
	            ((seller_zayavka_v2) context).finish();
	        //table edit
	        } else if (((Activity) context) instanceof seller_table_edit) {
				// Uses at least two integer digits and five decimals, and any comma separator from
				// the locale becomes a dot: 37.6173 gives "37.61730" and 5.1 gives "05.10000".
				DecimalFormat df = new DecimalFormat("00.00000");
				LinearLayout linearLayout = (LinearLayout)((Activity) context).findViewById(R.id.LinearLayoutTableEdit);
				// Fields are found by view tag and skipped when absent; xy[0] goes to the
				// longitude field and xy[1] to latitude.
				EditText editText = (EditText)linearLayout.findViewWithTag("longitude");
				if (editText != null)
					editText.setText(df.format(xy[0]).replace(',','.'));
				editText = (EditText)linearLayout.findViewWithTag("latitude");
				if (editText != null)				
					editText.setText(df.format(xy[1]).replace(',','.'));
	    		// The address is written only into an empty adress_full field, so text already
	    		// entered is kept.
	    		if (address != "") {
	    			editText = (EditText)linearLayout.findViewWithTag("adress_full");
					if (editText != null && editText.getText().toString().trim().length() <= 0)
						editText.setText(address);
	    		}				
				Toast toast = Toast.makeText(context, context.getString(R.string.info_clear_log_gps) + ": " + context.getString(android.R.string.ok), Toast.LENGTH_SHORT);
                // Centers the confirmation toast, halving its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            } else if (((Activity) context) instanceof seller_new_tt) {
    			((seller_new_tt) context).loadTradeNetsInBackground();        	           		
			}
		} else {
			gps_timer.logAsync("Неудачный поиск GPS", 0);            	
        	AppUtils.showMessage(context, context.getString(R.string.get_position_by_gps_failed), true);
        	// The failure text plus ";" is appended to seller_zayavka's clientCode only if it is
        	// not already there, so repeated failures leave one copy.
        	String clientCode = context.getString(R.string.get_position_by_gps_failed) + ";";
        	if (((Activity) context) instanceof seller_zayavka) {
                if (!((seller_zayavka) context).clientCode.contains(clientCode))
                	((seller_zayavka) context).clientCode += clientCode;
        	}
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is indeterminate and cancelable; cancelling it runs GpsSearchCancelListener,
		// which stops the loop and may close the screen.
		progressDialog = ProgressDialog.show(context, context.getString(R.string.alert_alert), context.getString(R.string.sean_wait), true, true, new GpsSearchCancelListener(this));
	} 
    
	@Override
	protected void onProgressUpdate(Integer... nSats) {
		super.onProgressUpdate(nSats);
	    // The two values are the service's stop and fail counters from searchPosition, for example
	    // shown as 3/1.
	    progressDialog.setMessage(context.getString(R.string.layout_main_satellites) + ": " + Integer.toString(nSats[0]) + "/" + Integer.toString(nSats[1]));
	}	    
}
