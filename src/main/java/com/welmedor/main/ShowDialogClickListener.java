/*
 * Builds a new search dialog on each click and stores it in activity.searchDialog before showing
 * it, so the activity can reach the open dialog.
 */
package com.welmedor.main;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	ShowDialogClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.searchDialog = activity.createSearchDialog();
		activity.searchDialog.show();
	}
}
