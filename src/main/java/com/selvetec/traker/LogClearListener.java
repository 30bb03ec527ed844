/*
 * Dialog handler bound to a log activity; the clearing itself happens in log.clearTables, which
 * receives that activity.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class LogClearListener implements DialogInterface.OnClickListener {
    final log activity;

    LogClearListener(log logVar) {
        this.activity = logVar;
    }

    /**
     * Clears the log through log.clearTables on confirmation.
     */
    public final void onClick(DialogInterface dialog, int i) {
        log.clearTables(this.activity);
    }
}
