/*
 * On click, opens the date and time dialog for the order's date field.
 */
package com.welmedor.main;

import android.view.View;

final class OrderRefreshClickListener implements View.OnClickListener {
	
	final OrderPrimaryActivity activity;
	
	OrderRefreshClickListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OrderPrimaryActivity.showDateTimeDialog(activity, activity.dateEdit);
	}
}
