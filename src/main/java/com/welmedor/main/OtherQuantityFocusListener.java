/*
 * Points the activity's quantityEdit reference at priceEdit when focus is gained, so the Other
 * digit listeners then type into the price field.
 */
package com.welmedor.main;

import android.view.View;

final class OtherQuantityFocusListener implements View.OnFocusChangeListener {

	public OtherQuantityFocusListener(QuantityOtherActivity quantityOtherActivity) {
		
		activity = quantityOtherActivity;
		
	}
	
	private final QuantityOtherActivity activity;

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		
		if (hasFocus) activity.quantityEdit = activity.priceEdit;
		
	}

}
