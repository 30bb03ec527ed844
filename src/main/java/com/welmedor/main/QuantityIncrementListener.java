package com.welmedor.main;

import android.view.View;

import java.math.BigDecimal;

final class QuantityIncrementListener implements View.OnClickListener {

	public QuantityIncrementListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		if (activity.firstLaunch) {
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		// The field uses a comma decimal separator. "2,5" becomes "3,5", and "2" becomes "3" once
		// the trailing ",0" is dropped.
		String s;
		try {
			double d = Double.parseDouble(activity.quantityEdit.getText().toString().replace(',', '.'));
			s = BigDecimal.valueOf(d).add(BigDecimal.ONE).toPlainString().replace('.', ',');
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
