/*
 * Opens OrderPrimaryActivity's shared date and time picker for the delivery date field, passing
 * the activity and the field whose value the picker edits.
 */
package com.welmedor.main;

import android.view.View;

final class DeliveryDateClickListener implements View.OnClickListener {
	final OrderPrimaryActivity activity;
	
	DeliveryDateClickListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		OrderPrimaryActivity.showDateTimeDialog(activity, activity.deliveryDateEdit);
	}
}
