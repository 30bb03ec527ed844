package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Обработчик нажатия на кнопку диалога.
 * Очистка таблицы товаров.
 * @see BackProductSecondaryActivity
 */
final class DeleteAllDialogListener implements DialogInterface.OnClickListener {

	final BackProductSecondaryActivity activity;

	DeleteAllDialogListener(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onClick(DialogInterface dialog, int which) {

		// Получаем идентификатор документа
		String string = "";
		// The document id is read from the activity tagged "tag1" in the parent's
		// LocalActivityManager. Its class depends on which parent hosts this tab.
		if (activity.getParent() instanceof BackProductActivity) {
			string = ((BackProductPrimaryActivity) ((BackProductActivity) activity.getParent()).getLocalActivityManager().
					getActivity("tag1")).documentGuid;
		}

		// Both checks run. If the parent is neither type, the id stays empty.
		if (activity.getParent() instanceof OrderActivity) {
			string = ((OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().
					getActivity("tag1")).backProductGuid;
		}

		// Удаляем все строки товаров документа
		String query = "DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=?";

		// Every product row of that document is removed in a single statement.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(query, new Object[] { string });

		// Выходим из режима выбора и обновляем таблицу товаров
		BackProductSecondaryActivity.toggleSelectionMode(activity);
		activity.loadTable();
	}
}
