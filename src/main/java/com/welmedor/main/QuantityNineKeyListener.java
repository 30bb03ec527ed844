/*
 * Types 9 into the quantity field, replacing a lone "0" and otherwise appending. So "0" becomes
 * "9", and "19" becomes "199".
 */
package com.welmedor.main;

import android.view.View;

final class QuantityNineKeyListener implements View.OnClickListener {

	public QuantityNineKeyListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		// The first press after launch starts a new number from "0".
		if (activity.firstLaunch) {
			
			activity.quantityEdit.setText("0");
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		String s = activity.quantityEdit.getText().toString();
		
		if (s.equals("0")) {
			
			activity.quantityEdit.setText("9");
			
		} else {
			
			activity.quantityEdit.setText(s + "9");
			
		}
		
	}

}
