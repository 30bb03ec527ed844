/*
 * Confirmation handler for a date dialog that turns the picker's date into year-month-day text.
 * Only when that text differs from the starting date does it start a background update task with
 * the server URL, the old date and the new date.
 */
package com.selvetec.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.DatePicker;

import com.selvetec.seller.async.DateUpdateTask;

import java.text.DecimalFormat;

final class DatePickerConfirmListener implements DialogInterface.OnClickListener {
	
	private final DatePicker datePicker;
	private final String originalDate;
	
	private final Context context;
	private final String serverUrl;
	
	DatePickerConfirmListener(DatePicker datePicker, String originalDate, Context context, String serverUrl){
		this.datePicker = datePicker;
		this.originalDate = originalDate;

		this.context = context;
		this.serverUrl = serverUrl;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// DatePicker months start at zero, so one is added; the "00" pattern pads month and day to
		// two digits, so 7 is written as 07.
		DecimalFormat df = new DecimalFormat("00");
		String chosenDate = Integer.toString(datePicker.getYear()) + "-" + df.format(datePicker.getMonth() + 1) + "-" + df.format(datePicker.getDayOfMonth());
		if(!chosenDate.equalsIgnoreCase(originalDate)){
			(new DateUpdateTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl, originalDate, chosenDate);
		}
	}
}
