package com.welmedor.main;

import android.view.View;

/**
 * Слушатель по клику на кнопку закрытия вкладки.
 * Закрывает вкладку
 * @see VisitControlActivity
 */
final class VisitControlFinishListener implements View.OnClickListener {

	final VisitControlActivity activity;

	VisitControlFinishListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		// Only closes this activity. Nothing is saved here.
		activity.finish();
	}
}
