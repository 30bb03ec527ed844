/*
 * Keypad comma handler that appends a decimal comma to the active field, at most once per number.
 */
package com.selvetec.seller;

import android.view.View;

final class DecimalPointClickListener implements View.OnClickListener{
	final seller_quantity quantity;
	
	DecimalPointClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onClick(View v) {
		if (quantity.firstOpen) {			
			quantity.clearFirstOpen();		
		}
		String strNumber = quantity.activeField.getText().toString();
		// A field that already holds a comma is left unchanged.
		if (!strNumber.contains(","))			// to prevent more than one comma		
				quantity.activeField.setText(strNumber + ','); 	
	}
}
