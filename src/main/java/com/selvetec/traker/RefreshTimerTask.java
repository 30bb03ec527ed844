/*
 * Timer tick that posts each refresh to the activity's uiHandler, so RefreshUiRunnable touches
 * views on the handler's thread rather than the timer thread.
 */
package com.selvetec.traker;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

	final etap_2_report activity;
	
	RefreshTimerTask(final etap_2_report act){				
		super();
		this.activity = act;
	} // RefreshTimerTask
	
	@Override
	public final void run() {		
		activity.uiHandler.post(new RefreshUiRunnable(this));
	} // run
	
} // class RefreshTimerTask
