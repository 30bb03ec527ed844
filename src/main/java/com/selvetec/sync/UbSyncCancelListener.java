/*
 * Reacts to the sync dialog being cancelled by logging it, clearing the task's keepRunning flag,
 * closing its progress dialog and cancelling the task.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;

final class UbSyncCancelListener implements DialogInterface.OnCancelListener {
    final UbTaskSync task;
    
    UbSyncCancelListener(UbTaskSync task) {
        this.task = task;
    }
    
    @Override
    public final void onCancel(DialogInterface arg0) {
        gps_timer.logAsync("УБ: отмена синхр.", 0);
        this.task.keepRunning = false;
        // The null check covers a task whose progress dialog was never set.
        if (task.progressDialog != null)
            task.progressDialog.dismiss();
        task.cancel(true);
    }
}
