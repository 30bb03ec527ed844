package com.selvetec.seller;

import android.view.View;

/**
 * On focus, keypad input goes to the price field, whatever view received focus.
 */
final class PriceFocusListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;
	
	PriceFocusListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) // if users touches a different field
			quantity.activeField = quantity.priceField; // make it the input target field
	}
}
