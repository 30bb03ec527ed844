package com.welmedor.main;

import android.app.Dialog;
import android.view.View;

/**
 * Обработчик нажатия на кнопку диалога.
 * Закрывает окно диалога
 * @see BackProductSecondaryActivity
 */
final class DismissClickListener2 implements View.OnClickListener {

	final BackProductSecondaryActivity activity;
	private final Dialog dialog;
	
	DismissClickListener2(BackProductSecondaryActivity bpsa, Dialog d) {
		activity = bpsa;
		dialog = d;
	}

	public void onClick(View v) {
		// dismiss closes the dialog without firing its cancel listener.
		dialog.dismiss();
	}
}
