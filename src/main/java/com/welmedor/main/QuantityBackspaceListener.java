/*
 * Removes the last character of the quantity field, or sets "0" when one character or none is
 * left. For example, "12,5" becomes "12," and "7" becomes "0".
 */
package com.welmedor.main;

import android.view.View;

final class QuantityBackspaceListener implements View.OnClickListener {

	public QuantityBackspaceListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		// Here the text is not reset to "0" before clearFirstLaunch, so editing continues from the
		// shown value.
		if (activity.firstLaunch) {
			
			QuantityActivity.clearFirstLaunch(activity);
			
		}
		
		String s = activity.quantityEdit.getText().toString();
		
		if (s.length() > 1) {
			
			activity.quantityEdit.setText(s.substring(0, s.length() - 1));
			
		} else {
			
			activity.quantityEdit.setText("0");
			
		}
		
	}

}
