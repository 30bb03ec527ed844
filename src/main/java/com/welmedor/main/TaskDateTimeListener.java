/*
 * Dialog button handler that copies the picker's time into an EditText: the text gets the
 * activity's dateFormat rendering and the tag keeps the raw milliseconds as a Long. Since btnId is
 * not checked, any button writes the value.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

final class TaskDateTimeListener implements DialogInterface.OnClickListener {

	final TaskPrimaryActivity activity;

	private final DateTimePicker picker;
	private final EditText input;

	TaskDateTimeListener(TaskPrimaryActivity aActivity, DateTimePicker aPicker, EditText anInput) {
		activity = aActivity;
		
		picker = aPicker;
		input = anInput;
	}

	//Нажатие на клавишу в диалоге
	public final void onClick(DialogInterface dialog, int btnId){
		//присваиваем дату/время в текстбокс
		long mils = picker.getTimeInMillis();
		input.setText(activity.dateFormat.format(mils));
		input.setTag(Long.valueOf(mils));
	}

}
