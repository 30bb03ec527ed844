/*
 * Copies the time chosen in the picker into the document date field when a dialog button is
 * pressed, whichever button it is.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

/**
 * Обработчик нажатия на кнопку диалога.
 * Выбор даты документа.
 * @see BackProductPrimaryActivity
 */
final class DateSetDialogListener implements DialogInterface.OnClickListener {

	final BackProductPrimaryActivity activity;
	
	private final DateTimePicker picker;
	private final EditText dateText;

	DateSetDialogListener(BackProductPrimaryActivity bppa, DateTimePicker dtp, EditText et) {
		activity = bppa;
		picker = dtp;
		dateText = et;
	}

	public void onClick(DialogInterface dialog, int which) {
		final long time = picker.getTimeInMillis();

		// Обновляем метку времени
		dateText.setText(activity.dateFormat.format(time));
		// The raw milliseconds are kept in the tag so the exact time can be read back later
		// without parsing the formatted text.
		dateText.setTag(time);

	}

}
