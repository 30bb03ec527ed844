/*
 * Closes the dialog passed at construction when the view is clicked. It dismisses rather than
 * cancels, so cancel listeners on the dialog do not run.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final Activity activity;
	private final Dialog dialog;
	
	DismissClickListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
