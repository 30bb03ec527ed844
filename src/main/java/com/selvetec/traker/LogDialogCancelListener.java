/*
 * Cancels the dialog on click, which also fires any cancel listener the dialog has, unlike a plain
 * dismiss.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class LogDialogCancelListener implements DialogInterface.OnClickListener {
    final log activity;

    LogDialogCancelListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
