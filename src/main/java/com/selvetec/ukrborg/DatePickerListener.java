/*
 * When the date dialog is confirmed, reads the picker's date into the plan screen as a yyyy-MM-dd
 * string and reloads the plan for that day.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.DecimalFormat;

final class DatePickerListener implements DialogInterface.OnClickListener {
	  private final DatePicker datePicker;
	final agent_ub_plan plan;
	
	DatePickerListener(agent_ub_plan plan, DatePicker datePicker) {
		this.plan=plan;
		this.datePicker=datePicker;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		DecimalFormat m_format = new DecimalFormat("00");
		// DatePicker months count from zero, hence the +1. The "00" format pads, so month index 2
		// and day 5 become "03" and "05".
		plan.date=Integer.toString(datePicker.getYear())+"-"
		+m_format.format(datePicker.getMonth()+1)+"-"
		+m_format.format(datePicker.getDayOfMonth());
		plan.loadPlan();
			
	}
}
