package com.welmedor.main;

import android.view.View;

import java.math.BigDecimal;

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
		String s;
		try {
			double d = Double.parseDouble(activity.quantityEdit.getText().toString().replace(',', '.'));
			s = BigDecimal.valueOf(d).subtract(BigDecimal.ONE).stripTrailingZeros().toPlainString().replace('.', ',');
		} catch (NumberFormatException e) {
			return;
		}
		
		if (s.endsWith(",0")) {
			
			activity.quantityEdit.setText(s.substring(0, s.length() - 2));
			
		} else {
			
			activity.quantityEdit.setText(s);
			
		}
		
	}

}
