/*
 * Lets the user stop a form sync from its progress dialog: when the dialog is cancelled, it logs
 * the cancel, closes the dialog and cancels the owning FormSyncTask with interruption.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;

final class FormSyncCancelListener implements DialogInterface.OnCancelListener {
	
	private final FormSyncTask owner;
	
	FormSyncCancelListener(FormSyncTask argOwner) {
		owner = argOwner;
	}
	
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		gps_timer.logAsync("Выгр.анкет-ния: отмена :(", 0);
		if (owner.showProgress) {
			if (owner.progressDialog != null) owner.progressDialog.dismiss(); //Закрываем прогресс бар
		}
		
        owner.cancel(true);
	}

}
