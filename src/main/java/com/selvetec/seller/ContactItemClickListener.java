/*
 * Handles a tap on a list row: takes the row's displayed name, hands it to
 * seller_main.onExchangeItemSelected, then closes the shared static dialog.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final seller_main activity;

	ContactItemClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long l) {
		String description = ((TextView) view.findViewById(R.id.contactEntryName)).getText().toString();
		seller_main.onExchangeItemSelected(activity, description);
		// The null check covers a dialog that is already closed, and clearing the field stops a
		// later tap from cancelling it twice.
		if (seller_main.dialog != null) {
			seller_main.dialog.cancel();
			seller_main.dialog = null;
		}
	}
}
