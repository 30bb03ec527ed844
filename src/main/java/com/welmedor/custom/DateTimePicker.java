package com.welmedor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker and a 24-hour time picker side by side (landscape) or one above the other
 * (portrait), read back as one time in milliseconds. Used by the report's start and end dialogs
 * by the survey's date-time questions and by the date fields of the trade documents.
 */
public class DateTimePicker extends LinearLayout {
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimePicker(Context context) {
		this(context, null, true);
	}

	public DateTimePicker(Context context, AttributeSet attrs, boolean portrait) {
		super(context, attrs);
		setOrientation(portrait ? VERTICAL : HORIZONTAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(Boolean.TRUE);
		addView(datePicker);
		addView(timePicker);
	}

	/** Sets both pickers to now. */
	public void reset() {
		setDateTime(System.currentTimeMillis());
	}

	/** Sets the time of day, keeping the date. */
	@SuppressWarnings("deprecation")
	public void setTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	/** Sets date and time from milliseconds. */
	@SuppressWarnings("deprecation")
	public void setDateTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	@SuppressWarnings("deprecation")
	public long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return c.getTimeInMillis();
	}
}
