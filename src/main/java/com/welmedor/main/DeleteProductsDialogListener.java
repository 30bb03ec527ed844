package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Обработчик нажатия на кнопку диалога.
 * Удаление выделенных товаров.
 * @see BackProductSecondaryActivity
 */
final class DeleteProductsDialogListener implements DialogInterface.OnClickListener {

	final BackProductSecondaryActivity activity;

	DeleteProductsDialogListener(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Составляем список идентификаторов
		String list = "(";
		// One placeholder is made per selected GUID, so three items give "(?,?,?)". The GUIDs are
		// bound as arguments.
		Object[] args = new Object[activity.productList.size()];
		for (int i = 0; i < activity.productList.size(); i++) {
			list += "?";
			args[i] = activity.productList.get(i);

			if (i + 1 == activity.productList.size()) list += ")";
			else list += ",";
		}

		// Удаляем выделенные строки товаров
		String query = "DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE GUID IN " + list;

		AppUtils2.dbHelper.getWritableDatabase().execSQL(query, args);

		// Выходим из режима выбора и обновляем таблицу товаров
		BackProductSecondaryActivity.toggleSelectionMode(activity);
		activity.loadTable();
	}
}
