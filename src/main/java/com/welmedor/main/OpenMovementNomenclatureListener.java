/*
 * Opens the nomenclature picker for the movement screen under request code 1. It passes no price
 * type, and passes the last chosen item only when one exists.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenMovementNomenclatureListener implements View.OnClickListener {

	final MovementSecondaryActivity activity;

	OpenMovementNomenclatureListener(
			final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity, NomenclatureActivity.class);
		intent.putExtra("parent", StringRes.movement);
		if (activity.lastNomenclatureGuid != null) {
			intent.putExtra("lastNomenclatureGUID",
					activity.lastNomenclatureGuid);
		}
		activity.startActivityForResult(intent, 1);
	}
}
