package com.welmedor.main;

import android.view.View;

final class RefreshClickListener2 implements View.OnClickListener {
	final OrderPrimaryActivity activity;
	
	RefreshClickListener2(OrderPrimaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Opens a date picker bound to the delivery date field.
		OrderPrimaryActivity.showDateTimeDialog(activity, activity.deliveryDateEdit);
	}
}
