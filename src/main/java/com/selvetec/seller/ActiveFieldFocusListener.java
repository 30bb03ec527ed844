package com.selvetec.seller;

import android.view.View;
import android.widget.EditText;

/**
 * Makes whichever field gains focus the keypad target; losing focus leaves the target unchanged.
 */
final class ActiveFieldFocusListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;

	ActiveFieldFocusListener(seller_quantity quantity){
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// The view this listens on must be an EditText, or the cast fails on focus.
		if (hasFocus) // if users touches a different field
			quantity.activeField = (EditText) v; // make it the input target field
	}
}
