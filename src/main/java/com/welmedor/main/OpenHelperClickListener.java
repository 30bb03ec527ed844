/*
 * On each click, creates a new ScanLauncher for the order activity and launches it.
 */
package com.welmedor.main;

import android.view.View;

import com.welmedor.scanner.ScanLauncher;

final class OpenHelperClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	OpenHelperClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		new ScanLauncher(activity).launch();
	}
}
