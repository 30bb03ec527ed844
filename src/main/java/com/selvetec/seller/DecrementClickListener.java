package com.selvetec.seller;

import android.view.View;

import java.math.BigDecimal;

final class DecrementClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	DecrementClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();
		
		double number;
		try {
			number = Double.parseDouble(quantity.activeField.getText().toString().replace(',', '.'));
		} catch (NumberFormatException e) {
			return;
		}
		// "0" gives "-1,0", shown as "-1"; "2,5" gives "1,5", which keeps its decimals.
		String strNumber = new BigDecimal(Double.toString(number)).subtract(BigDecimal.ONE).toPlainString().replace('.', ',');
			
		if(strNumber.endsWith(",0"))
			quantity.activeField.setText(strNumber.substring(0, strNumber.length()-2));
		else 
			quantity.activeField.setText(strNumber);
	}
}
