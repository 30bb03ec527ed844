/*
 * Writes the date chosen in the dialog's DatePicker into the static seller_tasks.selectedDate as a
 * year-month-day string joined by dashes, then reloads the plan on the tasks screen.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.DecimalFormat;

final class DatePickerListener
    implements android.content.DialogInterface.OnClickListener
{

    private final DatePicker datePicker;
    final seller_tasks tasks;

    DatePickerListener(seller_tasks seller_tasks1, DatePicker datepicker)
    {
        
        super();
        tasks = seller_tasks1;
        datePicker = datepicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        DecimalFormat df = new DecimalFormat("00");
        // getMonth is zero-based, hence the +1; the "00" format pads single digits, so month index
        // 0 becomes "01" and day 7 becomes "07".
        seller_tasks.selectedDate = (new StringBuilder(String.valueOf(Integer.toString(datePicker.getYear())))).append("-").append(df.format(1 + datePicker.getMonth())).append("-").append(df.format(datePicker.getDayOfMonth())).toString();
        tasks.loadPlan();
    }
}
