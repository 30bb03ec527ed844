package com.selvetec.seller;

import android.view.View;
import android.widget.EditText;

/**
 * Makes the focused field the keypad target; losing focus changes nothing.
 */
final class FocusTrackerFour implements View.OnFocusChangeListener {
	final seller_quantity quantity;

	FocusTrackerFour(seller_quantity quantity){
		this.quantity = quantity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) // if users touches a different field
			quantity.activeField = (EditText) v;		
	}
}
