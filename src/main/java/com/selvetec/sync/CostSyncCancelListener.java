/*
 * Lets the user abort a running CostSyncTask by cancelling its progress dialog. The dialog is
 * dismissed first, then the task is cancelled with interruption allowed.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

final class CostSyncCancelListener implements DialogInterface.OnCancelListener {
    final CostSyncTask task;

    CostSyncCancelListener(CostSyncTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (task.progressDialog != null) {
            task.progressDialog.dismiss();
        }
        task.cancel(true);
    }
}
