package com.selvetec.sync;

import android.content.DialogInterface;

//обработчик отмены диалога
final class SyncCancelListener implements DialogInterface.OnCancelListener {
 final TradeTaskSync task;
 SyncCancelListener(TradeTaskSync task){
	 this.task=task;
 }
	@Override
	public final void onCancel(DialogInterface dialog) {
        // закрываем диалог и отменяем задачу
        if (task.progressDialog != null) task.progressDialog.dismiss();
        task.cancel(true);
	}
}
