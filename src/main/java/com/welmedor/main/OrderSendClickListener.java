/*
 * On click, starts taking a photo and stores the result in photoUri, but only once the order is
 * saved. Otherwise a toast shows the save and photo labels.
 */
package com.welmedor.main;

import android.view.View;

final class OrderSendClickListener implements View.OnClickListener {
	
	final OrderPrimaryActivity activity;
	
	OrderSendClickListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.saved)
			activity.photoUri = AppUtils2.takePhoto(activity);
		else
			AppUtils2.showToast(activity, activity.getString(StringIds2.save) + " -> " + activity.getString(StringIds2.photo), false);
	}
}
