/*
 * Stores the date picked in a dialog on seller_plan as a yyyy-MM-dd string and reloads that day's
 * plan.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.DecimalFormat;

final class PlanDateListener implements DialogInterface.OnClickListener {
    final seller_plan owner;
    private final DatePicker picker;

    PlanDateListener(seller_plan owner, DatePicker picker) {
        this.owner = owner;
        this.picker = picker;
    }

    public final void onClick(DialogInterface dialog, int which) {
        DecimalFormat df = new DecimalFormat("00");

        // getMonth is zero-based, hence the +1. "00" pads month and day, so month index 0 and day
        // 5 give "-01-05".
        this.owner.date = (Integer.toString(this.picker.getYear()) + "-"
                + df.format(this.picker.getMonth() + 1) + "-" + df
                    .format(this.picker.getDayOfMonth()));

        this.owner.loadDayPlan();
    }
}
