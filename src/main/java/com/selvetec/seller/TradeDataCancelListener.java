/*
 * Handles cancellation of the loading dialog that TradeDataLoadTask shows: it logs the cancel,
 * cancels the task with interruption allowed, and closes the seller screen.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;

/**
 * Слушатель отмены действия
 */
final class TradeDataCancelListener implements DialogInterface.OnCancelListener{
    final TradeDataLoadTask task;

    TradeDataCancelListener(TradeDataLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        gps_timer.logAsync("Отмена входа в ТТ!", 0);
        task.cancel(true);
        task.zayavka.finish();
    }
}
