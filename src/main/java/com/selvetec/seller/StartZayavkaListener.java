/*
 * Starts a trade visit for the selected location and action type, stores the new order on the
 * activity and shows it. No location, or any failure, leaves the toggle unchecked.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.other.LocationItem;
import com.selvetec.other.NamedItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

final class StartZayavkaListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	StartZayavkaListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			LocationItem location = (LocationItem) activity.ttSpinner.getSelectedItem();
			NamedItem selectedValue = (NamedItem) activity.typeSpinner.getSelectedItem();
			if(location == null) {
				activity.toggleButton.setChecked(false);
			}
			else {
				double[] coords = AppUtils.getLastLocation(activity, 180000);
				// A type code that is not an integer, or no selected type, throws here and lands
				// in the catch, which logs the error, shows it and unchecks the toggle.
				int cod = Integer.parseInt(selectedValue.getCode());
				activity.order = TradeDb.startTradeVisit(location.getCode(), cod, "", activity.flagSet, coords);
				seller_zayavka_v2.showOrderInfo(activity);
			}
		}
		catch(Exception localException) {
			gps_timer.logAsync("Ошибка StartZayavka: " + localException.getLocalizedMessage(), 0);
            AppUtils.showMessage(activity, activity.getString(R.string.trade_error) + ": " + localException.getLocalizedMessage(), true);
            activity.toggleButton.setChecked(false);
        }
	}
}
