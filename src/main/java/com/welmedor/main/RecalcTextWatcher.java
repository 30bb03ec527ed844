package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recalculates consumption and balance of the fuel report whenever a counter, the remainder
 * or the previous balance changes.
 */
final class RecalcTextWatcher implements TextWatcher {
	final FuelActivity activity;

	RecalcTextWatcher(FuelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		activity.recalculate();
	}
}
