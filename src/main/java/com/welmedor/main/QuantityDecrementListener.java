package com.welmedor.main;

import android.view.View;

final class QuantityDecrementListener implements View.OnClickListener {

	public QuantityDecrementListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		if (activity.firstLaunch) {
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		// Works on the preset value too. "3" becomes "2" and "0,5" becomes "-0,5", using the comma
		// separator.
		double d = Double.parseDouble(activity.quantityEdit.getText().toString().replace(',', '.'));
		String s = Double.toString(d - 1).replace('.', ',');
		
		if (s.endsWith(",0")) {
			
			activity.quantityEdit.setText(s.substring(0, s.length() - 2));
			
		} else {
			
			activity.quantityEdit.setText(s);
			
		}
		
	}

}
