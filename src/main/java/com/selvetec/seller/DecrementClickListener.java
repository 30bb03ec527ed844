package com.selvetec.seller;

import android.view.View;

final class DecrementClickListener implements View.OnClickListener {
	final seller_quantity quantity;
	
	DecrementClickListener (seller_quantity quantity){ 
		this.quantity = quantity;
	}
	
	public final void onClick(View v) {
		if (quantity.firstOpen) 
			quantity.clearFirstOpen();
		
		double number = Double.parseDouble(quantity.activeField.getText().toString().replace(',', '.'));
		// "0" gives "-1,0", shown as "-1"; "2,5" gives "1,5", which keeps its decimals.
		String strNumber = Double.toString(number -1).replace('.', ',');
			
		if(strNumber.endsWith(",0"))
			quantity.activeField.setText(strNumber.substring(0, strNumber.length()-2));
		else 
			quantity.activeField.setText(strNumber);
	}
}
