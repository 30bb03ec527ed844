package com.welmedor.main;

import android.view.View;

/**
 * Обработчик нажатия на кнопку.
 * Запрос подтверждения удаления выделенных продуктов
 * @see BackProductSecondaryActivity
 */
final class ConfirmDeleteClickListener implements View.OnClickListener {

	final BackProductSecondaryActivity activity;
	
	ConfirmDeleteClickListener(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onClick(View v) {
		// The count shown comes from ids. The answer is handled by the activity's
		// t (delete all).
		AppUtils2.showMessageDialog(v.getContext(),
				v.getContext().getString(StringIds2.deleteSelectedPrompt) + 
				" (" + Integer.toString(activity.ids.length) + ")?", activity.t);
	}
}
