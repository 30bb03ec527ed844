/*
 * Turns a free-text address into coordinates with the Android Geocoder and writes them into the
 * seller_table_edit form. onPreExecute shows a spinner and doInBackground runs geocode.
 * onPostExecute closes the spinner, fills the longitude, latitude and full-address fields, and
 * reports either success or an undefined address.
 */
package com.selvetec.seller.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvetec.seller.seller_table_edit;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.prefs;

import java.util.List;

public final class GeocodeTask extends AsyncTask {
	private ProgressDialog dialog;
	private Context context;
	private String address;

	public GeocodeTask(Context context, String address) {
		this.context = context;
		this.address = address;
	}

	/**
	 * Returns {latitude, longitude} of the first match, or null when there is no match, a match
	 * lacks either coordinate, or the lookup throws.
	 */
	private double[] geocode() {
		double[] location = null;

		try {
			// Results use the app's configured locale, and at most one match is requested.
			List<Address> geocodeResults = new Geocoder(context,
					prefs.getLocale(context))
					.getFromLocationName(address, 1);

			if (geocodeResults != null && geocodeResults.size() > 0
					&& geocodeResults.get(0).hasLatitude()
					&& geocodeResults.get(0).hasLongitude()) {
				location = new double[] { geocodeResults.get(0).getLatitude(),
						geocodeResults.get(0).getLongitude() };
			}
		} catch (Exception e) {
			location = null;
		}
		return location;
	}

	@Override
	protected final Object doInBackground(Object... unused) {
		return geocode();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((double[]) result);
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
		}

		if (result != null) {
			// Заполним долготу и широту в полях формы
			if (((Activity) context) instanceof seller_table_edit) {
				// Fields are found by tag inside the form layout and missing ones are skipped;
				// index 1 goes to longitude and index 0 to latitude.
				LinearLayout layout = (LinearLayout) ((Activity) context)
						.findViewById(R.id.LinearLayoutTableEdit);

				EditText editTextLocationLongitude = (EditText) layout
						.findViewWithTag("longitude");
				if (editTextLocationLongitude != null)
					editTextLocationLongitude.setText(Double
							.toString(((double[]) result)[1]));
				EditText editTextLocationLatitude = (EditText) layout
						.findViewWithTag("latitude");
				if (editTextLocationLatitude != null)
					editTextLocationLatitude.setText(Double
							.toString(((double[]) result)[0]));
				EditText editTextLocationFullAdress = (EditText) layout
						.findViewWithTag("adress_full");
				if (editTextLocationFullAdress != null)
					editTextLocationFullAdress.setText(address);
			}

			AppUtils.showMessage(context, context.getString(R.string.trade_ok), true);

		} else
			AppUtils.showMessage(
					context,
					context.getString(R.string.address_is_undefined)
							+ "!", true);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// The last two arguments make the spinner indeterminate and cancellable; cancelling only
		// hides it, and the lookup keeps running.
		dialog = ProgressDialog.show(context, context
				.getString(R.string.control_servive_geocode), context
				.getString(R.string.sean_wait), true, true);
	}
}
