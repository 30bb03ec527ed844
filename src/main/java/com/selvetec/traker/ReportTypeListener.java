/*
 * Handles the confirm button of the report-type dialog. It checks the six radio buttons in order,
 * and for the first checked one it starts the report screen and sets the static reportType to that
 * button's number, from 1 to 6. If no button is checked, the click does nothing.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

// Обработчик нажатия на диалоге типов отчетов
final class ReportTypeListener
    implements DialogInterface.OnClickListener
{

    /**
     * The buttons are kept in order, so button n maps to report type n; their state is read only
     * when the dialog is confirmed.
     */
    ReportTypeListener(etap_2 activity, RadioButton typeButton1, RadioButton typeButton2, RadioButton typeButton3, RadioButton typeButton4, RadioButton typeButton5, RadioButton typeButton6)
    {
        owner = activity;
        radio_type_1 = typeButton1;
        radio_type_2 = typeButton2;
        radio_type_3 = typeButton3;
        radio_type_4 = typeButton4;
        radio_type_5 = typeButton5;
        radio_type_6 = typeButton6;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Only the first checked button counts. For example, if buttons 2 and 5 were both checked,
        // type 2 would be used.
        if(radio_type_1.isChecked())
        {
            // startActivity only queues the launch, so the report screen is created after this
            // method returns and sees the reportType set on the next line.
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 1;
        } else
        if(radio_type_2.isChecked())
        {
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 2;
        } else
        if(radio_type_3.isChecked())
        {
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 3;
        } else
        if(radio_type_4.isChecked())
        {
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 4;
        } else
        if(radio_type_5.isChecked())
        {
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 5;
        } else
        if(radio_type_6.isChecked())
        {
            owner.startActivity(new Intent(owner, etap_2_report.class));
            etap_2_report.reportType = 6;
        }
    }

    final etap_2 owner;
    private final RadioButton radio_type_1;
    private final RadioButton radio_type_2;
    private final RadioButton radio_type_3;
    private final RadioButton radio_type_4;
    private final RadioButton radio_type_5;
    private final RadioButton radio_type_6;
}
