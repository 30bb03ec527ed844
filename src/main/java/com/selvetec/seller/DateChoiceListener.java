/*
 * Handles the day-report dialog's positive button. It first copies the mail checkbox into
 * owner.sendReportByMail, then, depending on which radio button is checked, either reports today's
 * date at once or opens the export date dialog.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.Calendar;

final class DateChoiceListener implements android.content.DialogInterface.OnClickListener
{

    DateChoiceListener(seller_main main, CheckBox checkbox, RadioButton radiobutton, RadioButton radiobutton1)
    {
        owner = main;
        checkBox = checkbox;
        dateRadio = radiobutton;
        noDateRadio = radiobutton1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.sendReportByMail = checkBox.isChecked();
        if(dateRadio.isChecked())
        {
            // Calendar.get(1), get(2) and get(5) are YEAR, zero-based MONTH and DAY_OF_MONTH, so
            // March comes back as 2 and is sent as 3.
            Calendar calendar = Calendar.getInstance();
            owner.sendDayReport(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
        }
        if(noDateRadio.isChecked())
            seller_main.showExportDateDialog(owner);
    }

    final seller_main owner;
    private final CheckBox checkBox;
    private final RadioButton dateRadio;
    private final RadioButton noDateRadio;
}
