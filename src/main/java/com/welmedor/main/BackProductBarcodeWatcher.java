package com.welmedor.main;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.Spinner;

import com.welmedor.prefs.PrefsTradeScan;

/**
 * Обработчик ввода текста со сканера в поле поиска
 * @see BackProductSecondaryActivity
 */
final class BackProductBarcodeWatcher implements TextWatcher {
	
	final BackProductSecondaryActivity activity;
	
	private final Activity activity2;
	private final Spinner spinner;
	private final Button button;

	BackProductBarcodeWatcher(BackProductSecondaryActivity bpsa, Activity a, Spinner s, Button b) {
		activity = bpsa;
		activity2 = a;
		spinner = s;
		button = b;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Input that reaches the configured length and parses as a long switches the spinner to
	 * position 1.
	 */
	public void afterTextChanged(Editable s) {
		// Если длина строки равна или больше установленной в настройках,
		// и строка является числом, устанавливаем поиск по штрихкоду
		if (s.toString().length() >= PrefsTradeScan.getBarcodeLength(activity2))
		if (AppUtils2.isLong(s.toString())) spinner.setSelection(1);

        // Автоматический запуск поиска по штрихкоду
		if (PrefsTradeScan.getAutoCodeSearch(activity2))
			if (s.toString().length() >= PrefsTradeScan.getBarcodeLength(activity2))
				if (spinner.getSelectedItemPosition() == 1)
					button.performClick();
	}
}
