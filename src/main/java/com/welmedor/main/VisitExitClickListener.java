package com.welmedor.main;

import android.view.View;

/**
 * Сохранение визита и переход на вкладку ЖУРНАЛ по клику на кнопку
 * @see VisitActivity
 */
final class VisitExitClickListener implements View.OnClickListener {

	final VisitActivity activity;

	VisitExitClickListener(VisitActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		// Saving and leaving happen only after the user answers the confirmation dialog.
		ExitDialogListener listener = new ExitDialogListener(this);

		AppUtils2.showConfirmDialog(v.getContext(), listener);
	}
}
