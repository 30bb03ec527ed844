/*
 * Starts the exchange job chosen in the home menu's exchange dialog, unless one is already
 * running. Jobs are AsyncTasks kept in the static JournalActivity.currentTask slot, which this
 * listener both checks and writes. A tap while that task is running therefore does not start
 * another; it shows the running task's dialog instead.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.welmedor.task.FtpDownloadTask;
import com.welmedor.task.FtpExchangeTask;
import com.welmedor.task.ZipImportTask;

final class ImportExportDialogListener implements DialogInterface.OnClickListener {
    final HomeMenuItemClickListener owner;

    ImportExportDialogListener(HomeMenuItemClickListener homeMenuItemClickListener) {
        this.owner = homeMenuItemClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // A null slot, or a task that is pending or finished, lets a new task start; only the
        // RUNNING status blocks it.
        if (JournalActivity.currentTask == null || JournalActivity.currentTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (which == 0) {
                FtpDownloadTask task = new FtpDownloadTask(owner.activity, "From1C.zip", true);
                JournalActivity.currentTask = task;
                // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead
                // of waiting on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            if (which == 1) {
                // Position 1 picks its task by the app's version code: at 31 it downloads a
                // separate archive, and at any other version it uploads an archive through
                // FtpExchangeTask.
                if (AppUtils2.getVersionCode(owner.activity) == 31) {
                    FtpDownloadTask task = new FtpDownloadTask(owner.activity, "From1CLite.zip", true);
                    JournalActivity.currentTask = task;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    FtpExchangeTask task = new FtpExchangeTask(owner.activity, "To1C.zip", true);
                    JournalActivity.currentTask = task;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
            if (which == 2) {
                // Position 2 imports the same archive name that position 0 downloads, but through
                // ZipImportTask.
                ZipImportTask task = new ZipImportTask(owner.activity, "From1C.zip", true);
                JournalActivity.currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else {
            AppUtils2.showTaskDialog(owner.activity, JournalActivity.currentTask);
        }
        // The dialog is cancelled on both paths, whether a task started or the running one was
        // shown.
        dialog.cancel();
    }
}
