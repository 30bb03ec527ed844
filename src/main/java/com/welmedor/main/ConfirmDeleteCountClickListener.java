/*
 * On click asks for confirmation before deleting, shows the number of selectedItems in the
 * question, and passes the answer to the activity's dialogClickListener.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteCountClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	ConfirmDeleteCountClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		AppUtils2.showMessageDialog(v.getContext(), v.getContext().getString(StringRes.deleteSelectedQuestion)+" ("+Integer.toString( activity.selectedItems.size() )+")?", activity.dialogClickListener);
	}
}
