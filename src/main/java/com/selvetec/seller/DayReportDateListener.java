/*
 * Passes the date chosen in a DatePicker dialog to owner.sendDayReport when the button is pressed.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.DatePicker;

final class DayReportDateListener implements android.content.DialogInterface.OnClickListener {
    DayReportDateListener(seller_main main, DatePicker datepicker)
    {
        owner = main;
        datePicker = datepicker;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // DatePicker months are zero-based, so adding 1 sends January as 1.
        owner.sendDayReport(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
    }

    final seller_main owner;
    private final DatePicker datePicker;

}
