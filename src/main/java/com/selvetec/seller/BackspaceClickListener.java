/*
 * Keypad backspace handler that removes the last character of the active field, so 125 becomes 12,
 * while a single character or an empty field becomes 0.
 */
package com.selvetec.seller;

import android.view.View;

final class BackspaceClickListener implements View.OnClickListener{
	final seller_quantity quantity;

	BackspaceClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();

		String strNumber = quantity.activeField.getText().toString();
		if(strNumber.length()>1)		// normal mode, remove last symbol
			quantity.activeField.setText(strNumber.substring(0, strNumber.length()-1));
		else 							// if only one symbol left, set 0
			quantity.activeField.setText("0");
	}
}
