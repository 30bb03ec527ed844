package com.welmedor.main;

import android.view.View;

/**
 * Слушатель на кнопку фото, доступную только после сохранения
 * @see BackProductPrimaryActivity
 */
final class ProductSaveClickListener implements View.OnClickListener {

	final BackProductPrimaryActivity activity;

	ProductSaveClickListener(BackProductPrimaryActivity bppa) {
		activity = bppa;
	}

	public void onClick(View v) {
		// A photo can be taken only after the document is saved. Until then a toast is shown and
		// nothing is stored.
		if (activity.saved)
			// Получаем ссылку на фото
			activity.photoUri = AppUtils2.takePhoto(activity);
		else {
			// Показываем тост
			AppUtils2.showToast(activity, activity.getString(StringIds2.notSavedPrefix) + " -> " + activity.getString(StringIds2.notSavedSuffix), false);
		}

	}

}
