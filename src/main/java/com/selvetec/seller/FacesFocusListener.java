/*
 * Focus handler that makes the faces field the keypad's input target whenever its view gains
 * focus.
 */
package com.selvetec.seller;

import android.view.View;

final class FacesFocusListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;
	
	FacesFocusListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) 
			quantity.activeField = quantity.facesField;
	}
}
