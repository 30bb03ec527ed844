/*
 * Keypad handler that appends the digit 3 to the active field of the quantity screen.
 */
package com.selvetec.seller;

import android.view.View;

final class Digit3ClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	Digit3ClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) {
			quantity.activeField.setText("0");		// clean up on the first button touch
			quantity.clearFirstOpen();
		}

		String strNumber = quantity.activeField.getText().toString();
		// A lone 0, including the one set on first press, is replaced rather than extended: 0
		// gives 3, while 12 gives 123.
		if(strNumber.equals("0"))
			quantity.activeField.setText("3");
		else		
			quantity.activeField.setText(strNumber + "3");
	}
}
