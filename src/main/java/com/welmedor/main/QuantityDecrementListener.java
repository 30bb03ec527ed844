/*
 * Steps the quantity field down by one through AppUtils.stepQuantity, after clearing the
 * first-launch flag without resetting the shown text.
 */
package com.welmedor.main;

import android.view.View;

import com.selvetec.traker.AppUtils;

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
		
		String s = AppUtils.stepQuantity(activity.quantityEdit.getText().toString(), -1);
		// A null result from stepQuantity leaves the field unchanged.
		if (s != null) {
			
			activity.quantityEdit.setText(s);
			
		}
		
	}

}
