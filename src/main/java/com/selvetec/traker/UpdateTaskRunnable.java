/*
 * Runs on the activity's handler and starts a fresh StatusUpdateTask unless the previous one is
 * still running, so status refreshes never overlap.
 */
package com.selvetec.traker;

import android.os.AsyncTask;

final class UpdateTaskRunnable implements Runnable {
    final UpdateTimerTask timerTask;

    UpdateTaskRunnable(final UpdateTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        // On the first call this creates a task only so the status check has something to inspect;
        // it is still PENDING, so it is replaced and started right after.
        if (this.timerTask.owner.statusTask == null) {
            this.timerTask.owner.statusTask = new StatusUpdateTask(this.timerTask.owner, (byte)0);
        }
        if (this.timerTask.owner.statusTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A finished AsyncTask cannot be executed again, so each refresh makes a new instance.
            // Its context is set before execute because loadStatus reads it on the worker thread.
            this.timerTask.owner.statusTask = new StatusUpdateTask(this.timerTask.owner, (byte)0);
            StatusUpdateTask statusUpdateTask = this.timerTask.owner.statusTask;
            UpdateTimerTask timerTask = this.timerTask;
            statusUpdateTask.context = timerTask.owner;
            timerTask.owner.statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])new String[0]);
        }
    }
}
