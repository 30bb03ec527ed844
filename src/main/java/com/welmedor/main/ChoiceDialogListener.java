package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.task.GpsSearchTask;

/**
 * Слушатель диалога выбора режима
 * Запуск GpsSearchTask или начало визита по ТТ
 * @see VisitControlActivity
 */
final class ChoiceDialogListener implements DialogInterface.OnClickListener {

	final VisitControlActivity activity;
	/**
	 * mode goes to beginTtVisit in the same argument where SaveVisitClickListener passes ir.
	 */
	private final int mode;

	ChoiceDialogListener(VisitControlActivity vcac, int m) {
		activity = vcac;
		mode = m;
	}

	/**
	 * which is the chosen item index: 0 runs the GPS search, 1 opens the visit at once, and any
	 * other index does nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {

		// Запуск GpsSearchTask
		if (which == 0)
			new GpsSearchTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Открытие визита по ТТ
		else if (which == 1) {
			// Открываем визит по ТТ
			String visitGuid = AppUtils2.beginTtVisit(activity, ((SpinnerItem) activity.tradePointSpinner.
					getSelectedItem()).getGuid(), mode);

			// Переходим на вкладку "ЖУРНАЛ"
			Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);

			// Same journal extras as the other visit-start paths, including the new visit GUID.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("is_library", activity.isLibrary);
			intent.putExtra("OPEN_TAB", activity.getString(StringIds2.journalOpenTab));
			intent.putExtra("VISIT_GUID", visitGuid);
			activity.startActivity(intent);

			// Закрываем эту вкладку
			activity.finish();
		}
	}}
