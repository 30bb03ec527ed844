/*
 * On any dialog button, copies the picked date and time into the text field. The field shows it
 * through the activity's dateFormat and keeps the raw milliseconds in its tag.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class DateTimeDialogListener implements DialogInterface.OnClickListener {

	final OrderPrimaryActivity activity;

	private final DateTimePicker picker;
	private final EditText textField;

	DateTimeDialogListener(OrderPrimaryActivity activity, DateTimePicker picker,
			EditText textField) {
		this.activity = activity;
		this.picker = picker;
		this.textField = textField;
	}

	public void onClick(DialogInterface dialog, int which) {
		long date = picker.getTimeInMillis();
		textField.setText(this.activity.dateFormat.format(date));
		textField.setTag(date);
	}
}
