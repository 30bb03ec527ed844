/*
 * Keypad handler that appends the digit 8 to the active field of the quantity screen.
 */
package com.selvetec.seller;

import android.view.View;

final class Digit8ClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	Digit8ClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) {
			quantity.activeField.setText("0");		// clean up on the first button touch
			quantity.clearFirstOpen();
		}
		
		String strNumber = quantity.activeField.getText().toString();
		// A lone 0, including the one set on first press, is replaced rather than extended: 0
		// gives 8, while 12 gives 128.
		if(strNumber.equals("0"))
			quantity.activeField.setText("8");
		else		
			quantity.activeField.setText(strNumber + "8");
	}
}
