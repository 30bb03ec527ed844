/*
 * Steps the quantity field up by one through AppUtils.stepQuantity, after clearing the
 * first-launch flag without resetting the shown text.
 */
package com.welmedor.main;

import android.view.View;

import com.selvetec.traker.AppUtils;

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
		
		// "2,5" becomes "3,5", and "2" becomes "3".
		String s = AppUtils.stepQuantity(activity.quantityEdit.getText().toString(), 1);
		// When stepQuantity returns null, the field keeps its current text.
		if (s != null) {
			
			activity.quantityEdit.setText(s);
			
		}
		
	}

}
