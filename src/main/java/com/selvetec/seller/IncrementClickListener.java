/*
 * Keypad plus handler that steps the active field up by one through AppUtils.stepQuantity.
 */
package com.selvetec.seller;

import android.view.View;

import com.selvetec.traker.AppUtils;

final class IncrementClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	IncrementClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();
		
		String strNumber = AppUtils.stepQuantity(quantity.activeField.getText().toString(), 1);
		// A null result from stepQuantity leaves the field unchanged.
		if(strNumber != null)
			quantity.activeField.setText(strNumber);
	}
}
