package com.selvetec.seller;

import android.view.View;

import java.math.BigDecimal;

final class IncrementClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	IncrementClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();
		
		// Comma decimals are parsed via a point and shown back with a comma.
		double number;
		try {
			number = Double.parseDouble(quantity.activeField.getText().toString().replace(',', '.'));
		} catch (NumberFormatException e) {
			return;
		}
		String strNumber = new BigDecimal(Double.toString(number)).add(BigDecimal.ONE).toPlainString().replace('.', ',');
			
		// Whole results drop ",0": "2" becomes "3,0", shown as "3".
		if(strNumber.endsWith(",0"))
			quantity.activeField.setText(strNumber.substring(0, strNumber.length()-2));
		else 
			quantity.activeField.setText(strNumber);
	}
}
