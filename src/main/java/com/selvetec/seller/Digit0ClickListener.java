package com.selvetec.seller;

import android.view.View;

final class Digit0ClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	Digit0ClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		// On the first press the field is set to "0" and nothing is appended, so it shows "0".
		if (quantity.firstOpen) {
			quantity.activeField.setText("0");	// clean up on the first button touch
			quantity.clearFirstOpen();
		}
		
		String strNumber = quantity.activeField.getText().toString();
		if(!strNumber.equals("0")) // to prevent more than one 0 in the beginning
			quantity.activeField.setText(strNumber + "0");
	}
}
