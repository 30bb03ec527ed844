/*
 * Appends 0 unless the field is exactly "0", which prevents leading zeros. So "5" becomes "50",
 * "0," becomes "0,0", and "0" stays.
 */
package com.welmedor.main;

import android.view.View;

final class QuantityZeroKeyListener implements View.OnClickListener {

	public QuantityZeroKeyListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		// On the first press after launch, the field restarts from "0".
		if (activity.firstLaunch) {
			
			activity.quantityEdit.setText("0");
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		String s = activity.quantityEdit.getText().toString();
		
		if (!s.equals("0")) activity.quantityEdit.setText(s + "0");
		
	}

}
