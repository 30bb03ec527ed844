/*
 * Follows the same flow as the exchange row handler, but the row's name goes to
 * seller_main.onManualItemSelected together with the context given at construction. Afterwards the
 * shared static dialog is cancelled and cleared.
 */
package com.selvetec.seller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class ContactNameClickListener implements AdapterView.OnItemClickListener {

	final seller_main activity;
	private final Context context;

	ContactNameClickListener(seller_main activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long l) {
		// The name is read from the row's view, not from the adapter, so it is whatever text the
		// row currently shows.
		String description = ((TextView) view.findViewById(R.id.contactEntryName)).getText().toString();
		seller_main.onManualItemSelected(activity, description, context);
		if (seller_main.dialog != null) {
			seller_main.dialog.cancel();
			seller_main.dialog = null;
		}
	}
}
