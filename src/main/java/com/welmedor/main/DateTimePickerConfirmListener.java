/*
 * Copies the picker's chosen moment into a date field when the dialog button is pressed. The text
 * shows the value formatted by the activity's dateFormat, and the tag keeps the raw milliseconds
 * as a Long.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

/**
 * Подтверждение диалога
 */
final class DateTimePickerConfirmListener implements DialogInterface.OnClickListener {
    final CashActivity activity;
    private final DateTimePicker picker;
    private final EditText dateField;

    DateTimePickerConfirmListener(CashActivity activity, DateTimePicker picker, EditText dateField) {
        this.activity = activity;
        this.picker = picker;
        this.dateField = dateField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is not checked, so any button routed to this listener applies the
        // picker's value.
        long dateTimeStamp = this.picker.getTimeInMillis();
        this.dateField.setText(activity.dateFormat.format(Long.valueOf(dateTimeStamp)));
        // The tag keeps the exact value, so readers do not have to parse the formatted text.
        this.dateField.setTag(Long.valueOf(dateTimeStamp));
    }
}
