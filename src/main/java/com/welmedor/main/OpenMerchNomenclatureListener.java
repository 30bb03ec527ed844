/*
 * Opens the nomenclature picker for the merchandising screen, passing the price type and the last
 * chosen item. It waits for the result under request code 3.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenMerchNomenclatureListener implements View.OnClickListener {

	final MerchandisingSecondaryActivity activity;

	OpenMerchNomenclatureListener(
			final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity, NomenclatureActivity.class);
		intent.putExtra("parent", StringRes.merchandising);
		intent.putExtra("priceTypeGUID", activity.priceTypeGuid);
		// The extra is left out when no item has been chosen yet, so the picker sees no key rather
		// than a null value.
		if (activity.lastNomenclatureGuid != null) {
			intent.putExtra("lastNomenclatureGUID",
					activity.lastNomenclatureGuid);
		}
		activity.startActivityForResult(intent, 3);
	}
}
