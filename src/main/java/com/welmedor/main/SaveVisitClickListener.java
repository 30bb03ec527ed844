package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import com.welmedor.custom.SpinnerItem;

/**
 * Слушатель по клику на кнопку
 * Отмечается приход/уход
 * @see VisitControlActivity
 */
final class SaveVisitClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	SaveVisitClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {

		String visitGuid = AppUtils2.getActiveVisitingTtGuid(activity, false);

		// Открытие визита по ТТ
		if ( visitGuid == null && activity.mainActionButton.getText().toString().
				equalsIgnoreCase(activity.getString(StringIds2.visitStartAction)) ) {

			// ir becomes 1 when the tag is "1", or when it is a list holding the selected trade
			// point's code (case-insensitive). Otherwise it stays 0.
			int ir = 0;
			// Считываем признак из тега кнопки: "1" или список кодов ТТ
			if (activity.mainActionButton.getTag() != null) {
				if (activity.mainActionButton.getTag().toString().equalsIgnoreCase("1")) ir = 1;
				else if (activity.mainActionButton.getTag() instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<String> tempAL = (ArrayList<String>)activity.mainActionButton.getTag();
					// Requires a selected trade point, because its code is read on each pass.
					for (int i = 0; i < tempAL.size(); i++)
						if (tempAL.get(i).equalsIgnoreCase(
								((SpinnerItem)activity.tradePointSpinner.getSelectedItem()).getGuid())) {
							ir = 1;
							break;
						}
				}
			}

			// Если GPS-координат нет, открываем визит через showChoiceDialog
			if (AppUtils2.getLastGpsLocation(activity, false) == null) VisitControlActivity.showChoiceDialog(activity, ir);
			else {
				// Открываем визит по ТТ
				visitGuid = AppUtils2.beginTtVisit(activity, ((SpinnerItem) activity.tradePointSpinner.
						getSelectedItem()).getGuid(), ir);

				// Переходим на вкладку "ЖУРНАЛ"
				Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("is_library", activity.isLibrary);
				intent.putExtra("OPEN_TAB", activity.getString(StringIds2.journalOpenTab));
				intent.putExtra("VISIT_GUID", visitGuid);
				activity.startActivity(intent);

				// Закрываем эту вкладку
				activity.finish();
			}
		}
		// Иначе запрашиваем подтверждение
		else AppUtils2.showMessageDialog(activity, activity.mainActionButton.getText().toString() + "?", activity.dialogClickListener);
	}
}
