/*
 * Keeps the merchandising activity's items list of checked row GUIDs in step with each row
 * checkbox. It enables primaryButton only while at least one row is checked.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

final class MerchCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final MerchandisingSecondaryActivity activity;

	MerchCheckChangeListener(final MerchandisingSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// Each checkbox carries its row GUID as its tag, and a missing tag throws here.
		final String rowGUID = buttonView.getTag().toString();
		if (isChecked) {
			activity.items.add(rowGUID);
		} else {
			activity.items.remove(rowGUID);
		}
		// The size is checked after the add or remove, so unchecking the only checked row gives
		// size 0 and disables the button.
		if (activity.items.size() > 0) {
			activity.primaryButton.setEnabled(true);
		} else {
			activity.primaryButton.setEnabled(false);
		}
	}
}
