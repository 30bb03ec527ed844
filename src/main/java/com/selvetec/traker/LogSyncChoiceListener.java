package com.selvetec.traker;

import android.content.DialogInterface;
import android.widget.RadioButton;

final class LogSyncChoiceListener implements DialogInterface.OnClickListener {
    final log activity;
    private final RadioButton radioA;
    private final RadioButton radioB;

    LogSyncChoiceListener(log logVar, RadioButton radioButton, RadioButton radioButton2) {
        this.activity = logVar;
        this.radioA = radioButton;
        this.radioB = radioButton2;
    }

    /**
     * The checks are independent: with both radios checked, saveZones runs and then selectZoneFile.
     * With neither checked, nothing runs.
     */
    public final void onClick(DialogInterface dialog, int i) {
        if (this.radioA.isChecked()) {
            log.saveZones(this.activity);
        }
        if (this.radioB.isChecked()) {
            log.selectZoneFile(this.activity);
        }
    }
}
