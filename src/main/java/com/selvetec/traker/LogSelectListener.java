/*
 * On the dialog's button, loads the zone file named by each checked radio; radios and items are
 * parallel arrays, so items[j] labels radios[j] and items must be at least as long as radios.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.widget.RadioButton;

final class LogSelectListener implements DialogInterface.OnClickListener {
    final log activity;
    private final String[] items;
    private final RadioButton[] radios;

    LogSelectListener(log logVar, RadioButton[] radioButtonArr, String[] strArr) {
        this.activity = logVar;
        this.radios = radioButtonArr;
        this.items = strArr;
    }

    public final void onClick(DialogInterface dialog, int i) {
        // No checked radio loads nothing, and several checked load several files in order.
        for (int j = 0; j < this.radios.length; j++) {
            if (this.radios[j].isChecked()) {
                log.loadZones(this.activity, this.items[j]);
            }
        }
    }
}
