/*
 * Opens the product search screen with the typed text, the chosen search field and the document's
 * price type, then closes the search dialog.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Обработчик нажатия на кнопку "Поиск"
 * Вызывает InTabActivity с параметрами поиска
 * @see BackProductSecondaryActivity
 */
final class SearchClickListener implements View.OnClickListener {

	final BackProductSecondaryActivity activity;
	
	private final Activity activity2;
	private final EditText text;
	private final Spinner spinner;
	private final Dialog dialog;

	SearchClickListener(BackProductSecondaryActivity bpsa, Activity a, EditText et, Spinner s, Dialog d) {
		activity = bpsa;
		activity2 = a;
		text = et;
		spinner = s;
		dialog = d;
	}

	public void onClick(View v) {
		// The screen is started from activity2 with request code 3, so its result goes back to
		// that activity's onActivityResult.
		Intent intent = new Intent(activity2, InTabActivity.class);
		intent.putExtra("barcode", text.getText().toString().trim());
		// Position 1 is the barcode search, which BackProductBarcodeWatcher selects itself for
		// long numeric input.
		intent.putExtra("search_field", spinner.getSelectedItemPosition());
		intent.putExtra("header", true);
		intent.putExtra("tabId", StringIds2.searchTabId);
		intent.putExtra("priceTypeGUID", activity.priceTypeGuid);

		// Запускаем InTabActivity
		activity2.startActivityForResult(intent, 3);

		// Закрываем диалог
		dialog.dismiss();
	}

}
