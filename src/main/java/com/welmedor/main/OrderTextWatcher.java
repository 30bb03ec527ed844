/*
 * Recomputes order totals after every edit of a watched field by calling updateTotals from
 * afterTextChanged. The other two callbacks do nothing.
 */
package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;

final class OrderTextWatcher implements TextWatcher {
	
	final OrderPrimaryActivity activity;
	
	OrderTextWatcher(OrderPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateTotals();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
