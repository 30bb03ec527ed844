package com.welmedor.main;

import android.view.View;

final class QuantityAcceptListener implements View.OnClickListener {

	public QuantityAcceptListener(QuantityActivity quantityActivity) {
		
		activity = quantityActivity;
		
	}
	
	private final QuantityActivity activity;

	@Override
	public final void onClick(View v) {
		
		// Passes the typed quantity to the activity's returnResult.
		QuantityActivity.returnResult(activity);
		
	}

}
