package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class ContractorClickListener2 implements View.OnClickListener {

	final OrderPrimaryActivity activity;

	ContractorClickListener2(OrderPrimaryActivity orderPrimaryActivity) {
		activity = orderPrimaryActivity;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, ContractorActivity.class);
		// The result comes back to onActivityResult with request code 1.
		activity.startActivityForResult(intent, 1);
	}
}
