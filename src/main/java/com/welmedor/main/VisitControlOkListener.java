/*
 * Handles the confirm button of the visit dialog. It chooses by whether a visit is active and by
 * the main button's text. With no active visit and start text, it opens a visit at the selected
 * trade point and goes to the journal. With an active visit and end text, it ends the visit with
 * the entered comment.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.welmedor.custom.SpinnerItem;

/**
 * Слушатель для кнопки подтверждения действия
 * @see VisitControlActivity
 */
final class VisitControlOkListener implements DialogInterface.OnClickListener {

	final VisitControlActivity activity;

	VisitControlOkListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(DialogInterface dialog, int which) {
		String visitGuid = AppUtils2.getActiveVisitingTtGuid(activity, false);
		// If a visit must start but no trade point is selected, nothing is done and no log is
		// sent.
		if (visitGuid == null && activity.mainActionButton.getText().toString().equalsIgnoreCase(
				activity.getString(StringIds2.visitStartAction))) {
			// Открываем визит по ТТ
			if (activity.tradePointSpinner.getSelectedItem() != null) {
				// Only a tag equal to "1" sets the flag; any other tag, including a list of trade
				// point guids, gives 0.
				int ir = activity.mainActionButton.getTag() != null &&
						activity.mainActionButton.getTag().toString().equalsIgnoreCase("1") ? 1 : 0;

				visitGuid = AppUtils2.beginTtVisit(activity, ((SpinnerItem) activity.tradePointSpinner.
						getSelectedItem()).getGuid(), ir);
				// Переходим на вкладку "ЖУРНАЛ"
				Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);

				// CLEAR_TOP reuses a journal screen already on the stack and removes the screens
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("is_library", activity.isLibrary);
				intent.putExtra("OPEN_TAB", activity.getString(StringIds2.journalOpenTab));
				intent.putExtra("VISIT_GUID", visitGuid);
				activity.startActivity(intent);

				// Закрываем эту вкладку
				activity.finish();
			}
		}
		// Завершаем активный визит
		else if (visitGuid != null && activity.mainActionButton.getText().toString().equalsIgnoreCase(
				activity.getString(StringIds2.visitEndAction))) {

			AppUtils2.endTtVisit(activity, visitGuid, activity.commentEditText.getText().toString());

			// Закрываем эту вкладку
			activity.finish();

		}
		// This log is sent only when neither branch ran.
		else {
			// For example, an active visit while the button still shows the start text ends up
			// here.
			AppUtils2.sendLogInBackground("Пустой buttonTrigger!", activity);
		}
	}
}
