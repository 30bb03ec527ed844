/*
 * Preference shown as a dialog with a 24-hour time picker and stored as an "HH:mm" string.
 * onSetInitialValue parses the saved or default text into the hour and minute fields.
 * onCreateDialogView builds the picker, which onBindDialogView then fills from those fields.
 * onDialogClosed reads the picker back and persists the new time when the user confirms.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int		hour	= 0;
    private int		minute	= 0;

    private TimePicker	picker	= null;
    
    public TimePreference(Context context) {
	this(context, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
	this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
	super(ctxt, attrs, defStyle);

	setPositiveButtonText(ctxt.getString(android.R.string.ok));
	setNegativeButtonText(ctxt.getString(android.R.string.cancel));

    }

    @Override
    protected void onBindDialogView(View v) {
	super.onBindDialogView(v);
	// Relies on onCreateDialogView having created picker before the dialog is bound.
	picker.setCurrentHour(hour);
	picker.setCurrentMinute(minute);
    }

    @Override
    protected View onCreateDialogView() {
	picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
	return (picker);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
 	try {
	    // Focus is cleared before the picker is read so an edit in progress ends first; a failure
	    // here is only logged.
	    picker.clearFocus();
	} catch (Exception ex) {
	    Log.e("SELVETEC", ex.getLocalizedMessage());
	}
	super.onDialogClosed(positiveResult);

	if (positiveResult) {
	    hour = picker.getCurrentHour();
	    minute = picker.getCurrentMinute();

	    // Hour 7 and minute 5 give "07:05".
	    String time = String.valueOf(String.format("%02d", hour)) + ":"
		    + String.format("%02d", minute);

	    // If a change listener rejects the value, nothing is persisted, although hour and minute
	    // already hold the picked time.
	    if (callChangeListener(time)) {
		persistString(time);
	    }
	}
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
	return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	String time = null;

	if (restoreValue) {
	    if (defaultValue == null) {
		// Without a default the fallback is 07:00, or 21:00 for the PREFERENCES_WORK_STOP key; a
		// stored value wins over both.
		time = getPersistedString("07:00");
		if(getKey().equalsIgnoreCase("PREFERENCES_WORK_STOP")) {
		    time = getPersistedString("21:00");
		}
	    } else {
		time = getPersistedString(defaultValue.toString());
	    }
	    // A value with no colon is read as whole hours, so "8" becomes "8:00", giving hour 8 and
	    // minute 0.
	    if (!time.contains(":"))
		time += ":00";
	} else {
	    time = defaultValue.toString();
	    if (!time.contains(":"))
		time += ":00";
	}
	    hour = Integer.parseInt(time.split(":")[0]);
	    minute = Integer.parseInt(time.split(":")[1]);
    }
}
