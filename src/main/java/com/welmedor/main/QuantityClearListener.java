/*
 * Sets the quantity field back to "0" without checking or clearing the firstLaunch flag.
 */
package com.welmedor.main;

import android.view.View;

final class QuantityClearListener implements View.OnClickListener {

	public QuantityClearListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		activity.quantityEdit.setText("0");
		
	}

}
