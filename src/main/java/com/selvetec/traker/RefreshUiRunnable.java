/*
 * Mirrors background state in the UI on each timer tick. A non-empty noteText means work is
 * running, and a non-cancelable spinner shows that text. Once noteText is empty, the spinner
 * closes and the timer stops. A pending statusText is shown once as an alert, and any report rows
 * are loaded into a new adapter.
 */
package com.selvetec.traker;

import android.app.ProgressDialog;

final class RefreshUiRunnable implements Runnable {
	
	final RefreshTimerTask refreshTask;
	
	RefreshUiRunnable(final RefreshTimerTask timerTask){
		this.refreshTask = timerTask;
	} //RefreshUiRunnable
	
	@Override
	public final void run() {
		
    	try {
    	
    		if(refreshTask.activity.noteText == "") { // no operation in progress
			
    			if(refreshTask.activity.progressDialog != null) {
				
    				refreshTask.activity.progressDialog.dismiss();
    				refreshTask.activity.progressDialog = null;
				
    				// The timer is cancelled only on the tick where a spinner was still showing,
    				// which is the first tick after the operation ends.
    				if(refreshTask.activity.refreshTimer != null)
    					refreshTask.activity.refreshTimer.cancel();
			
    			} // if
		
    			if(refreshTask.activity.statusText != "") {
                
    			// Example: a 200-character message becomes its first 149 characters plus "...",
    			// 152 in all.
    			if(refreshTask.activity.statusText.length() > 150) 
    				refreshTask.activity.statusText = refreshTask.activity.statusText.substring(0, 149) + "...";
                
                final String message = refreshTask.activity.statusText;
                
                // Cleared before the alert is shown so that later ticks do not show the same
                // message again.
                refreshTask.activity.statusText = "";
								
                refreshTask.activity.showAlert(message);							
    			} // if
    			
    			if(refreshTask.activity.reportRows != null && refreshTask.activity.reportRows.size() > 0) {
    				
    				refreshTask.activity.gridView.setNumColumns(refreshTask.activity.columnCount - refreshTask.activity.skippedColumns.size());
    				
    				ReportListAdapter adapter = new ReportListAdapter(refreshTask.activity, refreshTask.activity.getApplicationContext(), refreshTask.activity.reportRows);
    				
    				// Filtering removes skipped columns. Its result is published later on the UI
    				// thread and replaces the adapter's items.
    				adapter.getFilter().filter("");
    				refreshTask.activity.gridView.setAdapter(adapter);					 					
    				
    				// For report type 6 the timer is also stopped once rows have been shown.
    				if(refreshTask.activity.refreshTimer != null)
    					if(etap_2_report.reportType == 6)
    						refreshTask.activity.refreshTimer.cancel();																	
    				
    			} // if
		
    		} // if
    		else {				
    			// Created only once, so repeated ticks during the same operation neither stack
    			// dialogs nor change the message.
    			if(refreshTask.activity.progressDialog == null) {
					
    				refreshTask.activity.progressDialog = new ProgressDialog(refreshTask.activity);
    				refreshTask.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				refreshTask.activity.progressDialog.setMessage(refreshTask.activity.noteText);
    				refreshTask.activity.progressDialog.setCancelable(false);
    				refreshTask.activity.progressDialog.show();
				
    			} // if
		
    		} // else
			
    	} // try
    	catch(Exception e) {
    		// A failing tick is logged and skipped, and the next tick tries again.
    		gps_service.sendLog("[SOAP] Ош.обнов: " + e.getLocalizedMessage(), 182);		 
    	} // catch	    	    	   	    		
		
	} // run()
	
} // class RefreshUiRunnable
