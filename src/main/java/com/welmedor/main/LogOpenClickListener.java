package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Обработчик на кнопку перехода к списку логов
 * @see VisitControlActivity
 */
final class LogOpenClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	LogOpenClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		// The intent is started from the activity, so it runs in the current task.
		activity.startActivity(new Intent(activity.getApplicationContext(), LogActivity.class));
	}
}
