package com.welmedor.main;

import android.view.View;

/**
 * Cancel key of the quantity keypad: closes the screen without a result.
 */
final class QuantityCancelListener implements View.OnClickListener {

	final QuantityActivity activity;

	QuantityCancelListener(QuantityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
