/*
 * Opens the owning BackProductPrimaryActivity's date and time dialog for its dateEdit field each
 * time the attached view is clicked.
 */
package com.welmedor.main;

import android.view.View;

final class BackProductClickListener implements View.OnClickListener {

	public BackProductClickListener(BackProductPrimaryActivity backProductPrimaryActivity) {
		
		this.activity = backProductPrimaryActivity;
		
	}
	
	private final BackProductPrimaryActivity activity;

	@Override
	public final void onClick(View v) {
		
		BackProductPrimaryActivity.showDateTimeDialog(activity, activity.dateEdit);
		
	}

}
