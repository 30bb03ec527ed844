/*
 * Listens to each row checkbox of the movement secondary activity, reading the row GUID from the
 * checkbox tag.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

/**
 * Keeps itemList in step with the row checkboxes.
 */
final class MovementCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final MovementSecondaryActivity activity;

	MovementCheckChangeListener(final MovementSecondaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		final String rowGUID = buttonView.getTag().toString();
		if (isChecked) {
			activity.itemList.add(rowGUID);
		} else {
			activity.itemList.remove(rowGUID);
		}
		// cancelButton is enabled only while itemList is non-empty, checked after the add or
		// remove. Checking one row in an empty list makes the size 1 and enables it.
		if (activity.itemList.size() > 0) {
			activity.cancelButton.setEnabled(true);
		} else {
			activity.cancelButton.setEnabled(false);
		}
	}
}
