/*
 * Adds a single decimal comma to the end of the quantity field. Later presses do nothing, so "3"
 * becomes "3," and stays that way.
 */
package com.welmedor.main;

import android.view.View;

final class QuantityCommaKeyListener implements View.OnClickListener {

	public QuantityCommaKeyListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		if (activity.firstLaunch) {
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		String s = activity.quantityEdit.getText().toString();
		
		if (!s.contains(",")) activity.quantityEdit.setText(s + ",");
		
	}

}
