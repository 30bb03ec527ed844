package com.selvetec.seller;

import android.view.View;

/**
 * On focus, keypad input goes to the refund field, whatever view received focus.
 */
final class FocusRestoreEListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;
	
	FocusRestoreEListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) 	// if users touches a different field
			quantity.activeField = quantity.refundField; 
	}
}
