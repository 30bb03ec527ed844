package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Contractor field of the new trade point request: opens the contractor picker; the pick comes
 * back with request code 1.
 */
final class ContractorPickListener implements View.OnClickListener {
	final NewTtActivity activity;

	ContractorPickListener(NewTtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, ContractorActivity.class), 1);
	}
}
