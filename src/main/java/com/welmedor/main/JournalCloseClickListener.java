package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Слушатель по клику на кнопку закрытия вкладки
 * @see VisitControlActivity
 */
final class JournalCloseClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	JournalCloseClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		// The journal opens only while a visit is active. The activity finishes either way.
		if (AppUtils2.getActiveVisitingTtGuid(activity, false) != null) {
			// Переходим на вкладку "ЖУРНАЛ"
			Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("is_library", activity.isLibrary);
			intent.putExtra("OPEN_TAB", activity.getString(StringIds2.journalOpenTab));
			activity.startActivity(intent);
		}

		// Закрываем эту вкладку
		activity.finish();
	}
}
