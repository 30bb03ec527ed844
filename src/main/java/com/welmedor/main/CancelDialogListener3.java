package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Обработчик нажатия на кнопку диалога.
 * Отменяет диалог
 * @see BackProductSecondaryActivity
 */
final class CancelDialogListener3 implements DialogInterface.OnClickListener {

	final BackProductSecondaryActivity activity;
	
	CancelDialogListener3(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onClick(DialogInterface dialog, int which) {
		// cancel also fires any cancel listener on the dialog, unlike dismiss.
		dialog.cancel();
	}
}
