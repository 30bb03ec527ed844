package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Обработчик нажатия на кнопку диалога.
 * Сохранение визита и переход на вкладку "ЖУРНАЛ".
 * @see VisitExitClickListener
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

	final VisitExitClickListener parent;

	ExitDialogListener(VisitExitClickListener vecl) {
		parent = vecl;
	}

	/**
	 * Negative cancels. Positive saves first and stays if saveVisit returns false. Any other
	 * button goes to the journal without saving.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Если нажали на кнопку "нет", отменяем диалог
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
		// Если визит не удалось сохранить, отменяем диалог
		else if (which == DialogInterface.BUTTON_POSITIVE && !parent.activity.saveVisit(parent.activity.isPost))
			dialog.cancel();
		else {
			// Переход на вкладку "ЖУРНАЛ"
			Intent intent = new Intent(parent.activity.getApplicationContext(), JournalActivity.class);
			// CLEAR_TOP reuses a JournalActivity already in the task and closes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			parent.activity.startActivity(intent);

			// Закрываем эту вкладку
			parent.activity.finish();
		}
	}

}
