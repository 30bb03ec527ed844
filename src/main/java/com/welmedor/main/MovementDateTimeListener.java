/*
 * When a dialog button is clicked, copies the time picked in a DateTimePicker into a text field,
 * formatted with the activity's dateFormat.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class MovementDateTimeListener implements DialogInterface.OnClickListener {

	final MovementPrimaryActivity activity;

	/**
	 * picker and editText are fixed for each listener, so each date field needs its own instance.
	 */
	private final DateTimePicker picker;
	private final EditText editText;

	MovementDateTimeListener(final MovementPrimaryActivity activity,
			final DateTimePicker picker, final EditText editText) {
		this.activity = activity;
		this.picker = picker;
		this.editText = editText;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final long txz = picker.getTimeInMillis();
		editText.setText(activity.dateFormat.format(txz));
		// The raw epoch milliseconds are kept as the tag, so the exact value stays on the field
		// apart from its formatted text.
		editText.setTag(txz);
	}
}
