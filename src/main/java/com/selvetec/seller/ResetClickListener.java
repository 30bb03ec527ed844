/*
 * Keypad reset handler that sets the active field back to 0 and leaves first-open mode as it is.
 */
package com.selvetec.seller;

import android.view.View;

final class ResetClickListener implements View.OnClickListener{
	final seller_quantity quantity;

	ResetClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onClick(View v) {
		quantity.activeField.setText("0");			
	}
}
