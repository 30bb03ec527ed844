/*
 * Periodic job that starts a StatusPollTask unless one is still running, then posts the screen's
 * refreshTask on its handler again after 60000 ms, one minute.
 */
package com.selvetec.seller;

import android.os.AsyncTask;

import com.selvetec.seller.async.StatusPollTask;

final class StatusPollRunnable implements Runnable {

    StatusPollRunnable(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void run() {
        if (this.zayavka.tradeData == null) {
            this.zayavka.tradeData = new StatusPollTask(this.zayavka);
        }
        // An AsyncTask can execute only once, so any task not running, including the pending one
        // just created, is replaced by a fresh one before executing; a running one is left alone.
        if (this.zayavka.tradeData.getStatus() != AsyncTask.Status.RUNNING) {
            this.zayavka.tradeData = new StatusPollTask(this.zayavka);
            this.zayavka.tradeData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        this.zayavka.handler.postDelayed(this.zayavka.refreshTask, 60000);
    }

    final seller_zayavka zayavka;
}
