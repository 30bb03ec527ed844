/*
 * Handles a click in the back-product screen by showing a confirmation dialog whose OK listener
 * wraps this listener to reach the activity.
 */
package com.welmedor.main;

import android.view.View;

final class BackProductDialogListener implements View.OnClickListener {
	final BackProductActivity activity;	
	
	BackProductDialogListener(BackProductActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		BackProductExitDialogListener okListener = new BackProductExitDialogListener(BackProductDialogListener.this);		
		AppUtils2.showConfirmDialog(v.getContext(), okListener);
	}
}
