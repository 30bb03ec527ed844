/*
 * Keypad minus handler that steps the active field down by one through AppUtils.stepQuantity.
 */
package com.selvetec.seller;

import android.view.View;

import com.selvetec.traker.AppUtils;

final class DecrementClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	DecrementClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();
		
		// "0" gives "-1"; "2,5" gives "1,5".
		String strNumber = AppUtils.stepQuantity(quantity.activeField.getText().toString(), -1);
		// A null result from stepQuantity leaves the field as it was.
		if(strNumber != null)
			quantity.activeField.setText(strNumber);
	}
}
