/*
 * Types 6 into the field quantityEdit refers to, which may be the price field after
 * OtherQuantityFocusListener. "0" becomes "6", and "1," becomes "1,6".
 */
package com.welmedor.main;

import android.view.View;

final class OtherQuantitySixKeyListener implements View.OnClickListener {

	public OtherQuantitySixKeyListener(QuantityOtherActivity quantityOtherActivity) {
		
		activity = quantityOtherActivity;
		
	}
	
	private final QuantityOtherActivity activity;

	@Override
	public final void onClick(View v) {
		
		// A pending focus resets the field to "0" first, so the old value is dropped.
		if (activity.pendingFocus) {
			
			activity.quantityEdit.setText("0");
			
			QuantityOtherActivity.disablePendingFocus(activity);
			
		}
		
		String s = activity.quantityEdit.getText().toString();
		
		if (s.equals("0")) {
			
			activity.quantityEdit.setText("6");
			
		} else {
			
			activity.quantityEdit.setText(s + "6");
			
		}
		
	}

}
