package com.selvetec.seller;

import android.view.View;
import android.widget.EditText;

/**
 * The focused EditText becomes the keypad input target; losing focus changes nothing.
 */
final class FocusTrackerThree implements View.OnFocusChangeListener {
	final seller_quantity quantity;

	FocusTrackerThree(seller_quantity quantity){
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) // if users touches a different field
			quantity.activeField = (EditText) v; 
	}
}
