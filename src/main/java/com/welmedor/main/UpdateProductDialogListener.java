package com.welmedor.main;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Обработчик нажатия на кнопку диалога.
 * Подтверждение ввода значения товара
 * @see BackProductSecondaryActivity
 */
final class UpdateProductDialogListener implements DialogInterface.OnClickListener {

	final BackProductSecondaryActivity activity;
	
	private final EditText text;
	private final String guid;

	UpdateProductDialogListener(BackProductSecondaryActivity bpsa, EditText et, String g) {
		activity = bpsa;
		text = et;
		guid = g;
	}

	public void onClick(DialogInterface dialog, int which) {
		
		// Обновляем значение A060, убирая кавычки из ввода
		String query = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET " +
                "A060=? WHERE GUID=?";
		
		// Both values are bound arguments. Apostrophes are also stripped from the input, so 1'5 is
		// stored as 15.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(query,
				new Object[] { text.getText().toString().replaceAll("'", ""), guid });
		
		// Обновляем таблицу товаров
		activity.loadTable();
	}

}
