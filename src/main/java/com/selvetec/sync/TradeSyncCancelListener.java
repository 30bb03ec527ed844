/*
 * Reacts to a dialog being cancelled by dismissing the task's progress dialog, when one is set,
 * and then cancelling that same task with true.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

//обработчик отмены диалога
final class TradeSyncCancelListener implements DialogInterface.OnCancelListener {
 final TradeTaskSync task;
 TradeSyncCancelListener(TradeTaskSync task){
	 this.task=task;
 }
	@Override
	public final void onCancel(DialogInterface dialog) {
        // закрываем диалог и отменяем задачу
        if (task.progressDialog != null) task.progressDialog.dismiss();
        task.cancel(true);
	}
}
