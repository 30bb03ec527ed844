/*
 * Copies the date and time chosen in the picker into a text field when a dialog button is pressed.
 * The field shows the date formatted with the activity's dateFormat, and its tag holds the raw
 * milliseconds as a Long.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class DatePickDialogListener implements DialogInterface.OnClickListener
{
	final MerchandisingPrimaryActivity activity;
	private final DateTimePicker picker;
	private final EditText textField;

	DatePickDialogListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity, DateTimePicker picker, EditText textField )
	{
		activity = merchandisingPrimaryActivity;
		this.picker = picker;
		this.textField = textField;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// The button index is not read, so any button commits the picker's value.
		long time = picker.getTimeInMillis();
		textField.setText( activity.dateFormat.format( time ) );
		textField.setTag( time );
	}
}
