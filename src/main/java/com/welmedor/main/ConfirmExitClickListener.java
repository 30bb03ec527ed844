/*
 * When the order screen's exit view is clicked, this opens a confirmation dialog and passes itself
 * to the dialog listener so that listener can reach the owning OrderActivity.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.view.View;

final class ConfirmExitClickListener implements View.OnClickListener {
	
	final OrderActivity activity;
	
	ConfirmExitClickListener(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		DialogInterface.OnClickListener dialogClickListener = new ConfirmExitDialogListener(this);
		AppUtils2.showConfirmDialog(view.getContext(), dialogClickListener);
	}
}
