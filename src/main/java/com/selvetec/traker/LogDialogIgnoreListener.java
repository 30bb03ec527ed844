/*
 * Dialog click handler for the log screen that deliberately leaves the click without any effect.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class LogDialogIgnoreListener implements DialogInterface.OnClickListener {
    final log activity;

    LogDialogIgnoreListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(DialogInterface dialog, int i) {
    }
}
