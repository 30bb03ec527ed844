package com.welmedor.main;

import android.view.View;

/**
 * Слушатель на кнопку фото, доступную только после сохранения визита
 * @see VisitActivity
 */
final class VisitSaveClickListener implements View.OnClickListener {

	final VisitActivity activity;

	VisitSaveClickListener(VisitActivity vac) {
		activity = vac;
	}

	public void onClick(View v) {

		// A photo can be taken only after the visit is saved. The URI from takePhoto is kept on
		// the activity.
		if (activity.visitSaved)
			// Получаем ссылку на фото
			activity.photoUri = AppUtils2.takePhoto(activity);
		else
			AppUtils2.showToast(activity, activity.getString(StringIds2.notSavedPrefix) + " -> " + activity.getString(StringIds2.notSavedSuffix), false);
	}
}
