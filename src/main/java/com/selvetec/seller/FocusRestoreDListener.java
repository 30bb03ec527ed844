package com.selvetec.seller;

import android.view.View;

/**
 * On focus, keypad input goes to the faces field, whatever view received focus.
 */
final class FocusRestoreDListener implements View.OnFocusChangeListener {
	final seller_quantity quantity;
	
	FocusRestoreDListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) 
			quantity.activeField = quantity.facesField;
	}
}
