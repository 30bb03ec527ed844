/*
 * Off the UI thread, reads the last visit from TradeDb and decides whether it is an open dinner
 * visit. Back on the UI thread, it passes that flag to the activity's rebuildMenu. A lookup
 * failure is logged and yields null, which leaves the menu untouched.
 */
package com.selvetec.seller;

import android.os.AsyncTask;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.gps_timer;

final class CheckDinnerTask extends AsyncTask<Object, Object, Object> {

	final seller_main activity;

	CheckDinnerTask(seller_main activity) {
		this.activity = activity;
	}

	/**
	 * True only for a non-null visit whose isExpired() holds and whose offer name contains
	 * "dinner", matched case-sensitively.
	 */
	private Boolean isDinnerOpen() {
		Boolean result = null;
		try {
			Reservation reservation = TradeDb.getLastVisit();
			if (reservation != null && reservation.isExpired() && reservation.offer.name.contains("dinner")) {
				result = Boolean.valueOf(true);
			} else {
				result = Boolean.valueOf(false);
			}
		} catch (Throwable ex) {
			gps_timer.logAsync("Ош.CheckDinner:" + ex.getLocalizedMessage(), 0);
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return isDinnerOpen();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			activity.rebuildMenu((boolean) result);
		}
	}
}
