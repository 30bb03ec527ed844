/*
 * Starts scanning on click by building a fresh ScanLauncher around the back-product list activity
 * and calling launch; no state is kept between clicks.
 */
package com.welmedor.main;

import android.view.View;

import com.welmedor.scanner.ScanLauncher;

/**
 * Обработчик нажатия на кнопку.
 * Вызов сканера
 * @see BackProductSecondaryActivity
 */
final class ImportClickListener implements View.OnClickListener {

	final BackProductSecondaryActivity activity;

	ImportClickListener(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onClick(View v) {
		new ScanLauncher(activity).launch();
	}
}
