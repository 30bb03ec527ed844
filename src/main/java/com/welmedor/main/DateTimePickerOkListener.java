/*
 * Copies the date and time chosen in a picker dialog into a text field when OK is pressed. The
 * field shows the value formatted with the activity's dateFormat and keeps the raw millisecond
 * value as its tag.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class DateTimePickerOkListener implements DialogInterface.OnClickListener {
    final FilterActivity activity;
    private final DateTimePicker picker;
    private final EditText textField;

    DateTimePickerOkListener(FilterActivity filterActivity, DateTimePicker dateTimePicker, EditText editText) {
        this.activity = filterActivity;
        this.picker = dateTimePicker;
        this.textField = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The time is read once, so the shown text and the tag hold the same value.
        long dateTime = this.picker.getTimeInMillis();
        this.textField.setText(activity.dateFormat.format(dateTime));
        this.textField.setTag(dateTime);
    }
}
