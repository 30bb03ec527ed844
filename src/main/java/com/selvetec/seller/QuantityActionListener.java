package com.selvetec.seller;

import android.view.View;

/**
 * Button handler that hands confirmation to the quantity screen's returnResult.
 */
final class QuantityActionListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	QuantityActionListener(seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	@Override
	public final void onClick(View v) {
		seller_quantity.returnResult(quantity);
	}
}
