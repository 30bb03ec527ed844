package com.selvetec.traker;

import android.content.DialogInterface;

final class LogClearListener implements DialogInterface.OnClickListener {
    final log activity;

    LogClearListener(log logVar) {
        this.activity = logVar;
    }

    /**
     * Clears the log through log.clearLog on confirmation.
     */
    public final void onClick(DialogInterface dialog, int i) {
        log.clearLog(this.activity);
    }
}
