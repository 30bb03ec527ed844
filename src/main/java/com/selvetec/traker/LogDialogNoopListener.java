/*
 * No-op dialog click handler; it stores the log activity but onClick performs no work.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class LogDialogNoopListener implements DialogInterface.OnClickListener {
    final log activity;

    LogDialogNoopListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(DialogInterface dialog, int i) {
    }
}
