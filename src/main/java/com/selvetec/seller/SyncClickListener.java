/*
 * Starts a GpsSearchTask for seller_new_tt and keeps it in owner.taskLoader.
 */
package com.selvetec.seller;

import android.os.AsyncTask;
import android.view.View;

import com.selvetec.sync.GpsSearchTask;

final class SyncClickListener implements View.OnClickListener {
    final seller_new_tt owner;

    SyncClickListener(seller_new_tt owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        this.owner.taskLoader = new GpsSearchTask(this.owner);
        // needAddress is set before execution so the task sees it when it runs. The task is
        // started on the thread pool executor.
        this.owner.taskLoader.needAddress = true;
        this.owner.taskLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[0]);
    }
}
