/*
 * Copies the picked date and time into a text field when the picker dialog is confirmed.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class DateTimeSetListener implements DialogInterface.OnClickListener {
	final JobResultActivity activity;
	private final DateTimePicker picker;
	private final EditText textField;
	
	DateTimeSetListener(JobResultActivity activity, DateTimePicker picker, EditText textField) {
		this.activity = activity;
		this.picker = picker;
		this.textField = textField;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		long date = picker.getTimeInMillis();
		textField.setText(activity.dateFormat.format(date));
		// The text is formatted for display, while the raw millisecond value is kept as the tag so
		// code reading the field gets the exact time.
		textField.setTag(date);
	}
}
