/*
 * Returns to the home screen. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
 * home instance, and finish() closes the report screen too.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class HomeClickListener implements View.OnClickListener {
	
	final etap_2_report activity;
	
	HomeClickListener(final etap_2_report act){
		this.activity = act;
	} // HomeClickListener()
	
	@Override
	public final void onClick(final View v) {
		
		final Intent intent = new Intent(activity.getApplicationContext(), home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();						
		
	} // onClick()
	
} // class HomeClickListener
