/*
 * Focus handler that makes the refund field the keypad's input target whenever its view gains
 * focus.
 */
package com.selvetec.seller;

import android.view.View;

final class RefundFocusListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;
	
	RefundFocusListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) 	// if users touches a different field
			quantity.activeField = quantity.refundField; 
	}
}
