package com.selvetec.seller;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvetec.seller.async.GeocodeTask;

/**
 * Looks up the position of the address typed in the "adress_full" field; GeocodeTask fills the
 * longitude and latitude fields.
 */
final class GeocodeClickListener implements View.OnClickListener {
	final seller_table_edit activity;
	private final LinearLayout layout;

	GeocodeClickListener(seller_table_edit activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		View addressView = layout.findViewWithTag("adress_full");
		if (addressView instanceof EditText)
			new GeocodeTask(activity, ((EditText) addressView).getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
