/*
 * Clears the visit screen's search field on click by setting its text to the empty string.
 */
package com.welmedor.main;

import android.view.View;

/**
 * Очистка текстового поля
 * @see VisitControlActivity
 */
final class ClearTextClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	ClearTextClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		activity.searchEditText.setText("");
	}
}
