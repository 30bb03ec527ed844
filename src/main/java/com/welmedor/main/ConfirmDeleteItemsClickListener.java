/*
 * Asks for delete confirmation like the selected-items variant, but counts activity.checkedIds and
 * sends the answer to confirmClickListener, a different handler.
 */
package com.welmedor.main;

import android.view.View;

final class ConfirmDeleteItemsClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	ConfirmDeleteItemsClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		AppUtils2.showMessageDialog(v.getContext(), v.getContext().getString(StringRes.deleteAllQuestion)+" ("+Integer.toString( activity.checkedIds.length )+")?", activity.confirmClickListener);
	}
}
