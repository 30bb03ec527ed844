package com.selvetec.traker;

import android.content.DialogInterface;

final class LogMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final log activity;

    LogMultiChoiceListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes sel directly, so the array must be at least as long as the choice
        // list.
        this.activity.sel[which] = isChecked;
    }
}
