/*
 * Handles confirmation of the date-time picker in two steps. Mode 0 stores the start date and
 * reopens the picker in mode 1. Mode 1 stores the end date and starts loading, unless an exchange
 * is already running; then it shows a toast and closes the activity.
 */
package com.selvetec.traker;

import com.welmedor.custom.DateTimePicker;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Date;

final class DateTimeSetListener implements DialogInterface.OnClickListener {
	
	final etap_2_report activity;
	
	private final DateTimePicker picker;
	private final int mode;
	
	DateTimeSetListener(final etap_2_report act, final DateTimePicker datetimePicker, final int which){
		this.activity = act;
		this.picker = datetimePicker;
		this.mode = which;
	} // DateTimeSetListener()
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		final Date date = new Date(this.picker.getTimeInMillis());

		if(this.mode == 0) { 
			
			// In Android's DateFormat, kk is the 1 to 24 hour field, so midnight is written as 24.
			activity.fromDate = (String) DateFormat.format("dd.MM.yy kk:mm", date.getTime());
			activity.showDateTimePicker(1);
			
		} // if
		else {
			
			activity.toDate = (String) DateFormat.format("dd.MM.yy kk:mm", date.getTime());
			
			if(!etap_2_service.connecting)
				activity.startLoading();
			else {
				final Toast toast = Toast.makeText(activity, "Идет обмен, подождите!", Toast.LENGTH_SHORT);
		    	// Halving the default offsets keeps the centered toast nearer the true center.
		    	toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		    	toast.show();
		    	activity.finish();
			} // else
			
		} // else
		
	} // onClick()
		
} // class DateTimeSetListener
