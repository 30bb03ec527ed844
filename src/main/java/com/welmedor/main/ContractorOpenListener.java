package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class ContractorOpenListener implements View.OnClickListener {

	final TaskPrimaryActivity activity;
	
	ContractorOpenListener(TaskPrimaryActivity aActivity) {
		activity = aActivity;
	}
	
	public final void onClick(View view) {
		Intent intent = new Intent(activity, ContractorActivity.class);
		// Request code 1 comes back with the contractor screen's result.
		activity.startActivityForResult(intent, 1);
	}

}
