/*
 * On every chronometer tick, looks at the last stored visit and does nothing while it reports
 * expired. Once there is no visit, or it is not expired, the chronometer stops and the screen
 * returns to choosing net, location and type. The visit buttons are hidden, the spinners shown,
 * the labels reset and the GPS button made clickable again.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.Chronometer;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.R;

final class ZayavkaV2ChronometerTickListener implements Chronometer.OnChronometerTickListener {

	final seller_zayavka_v2 activity;
	
	ZayavkaV2ChronometerTickListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onChronometerTick(Chronometer chr) {
		Reservation lastVisit = TradeDb.getLastVisit();
		if (lastVisit == null || !lastVisit.isExpired()) {
        	chr.stop();
			activity.gpsButton.setClickable(true);
			activity.gpsButton.setImageResource(R.drawable.sat);
			activity.photoButton.setVisibility(View.INVISIBLE);
			activity.monitoringButton.setVisibility(View.INVISIBLE);
			activity.formButton.setVisibility(View.INVISIBLE);
			activity.loanLayout.setVisibility(View.GONE);
			activity.tradeNetSpinner.setVisibility(View.VISIBLE);
			activity.ttSpinner.setVisibility(View.VISIBLE);
			activity.typeSpinner.setVisibility(View.VISIBLE);
			activity.netText.setText(activity.getString(R.string.net));
			activity.addressText.setText(activity.getString(R.string.address));
			activity.typeText.setText(activity.getString(R.string.action_type));
			// When there is no last visit, this sets order to null.
			activity.order = lastVisit;
        }
	}

}
