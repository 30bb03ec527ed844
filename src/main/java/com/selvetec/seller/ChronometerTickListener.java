/*
 * On each chronometer tick, checks the last stored visit and, when there is none or it is not
 * expired, returns the visit screen to its idle look.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.Chronometer;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.R;

final class ChronometerTickListener implements Chronometer.OnChronometerTickListener {

    ChronometerTickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
        Reservation lastVisit = TradeDb.getLastVisit();
        // While an expired visit is the latest one, ticks change nothing; otherwise the toggle is
        // unchecked, GPS re-enabled and the visit buttons hidden, and stopping the chronometer
        // ends further ticks.
        if ((lastVisit == null) || !lastVisit.isExpired()) {
            this.zayavka.toggleButton.setChecked(false);
            this.zayavka.chronometer.stop();
            this.zayavka.buttonGps.setClickable(true);
            this.zayavka.buttonGps.setImageResource(R.drawable.sat);
            this.zayavka.buttonPhoto.setVisibility(View.INVISIBLE);
            this.zayavka.buttonMonitoring.setVisibility(View.INVISIBLE);
            this.zayavka.buttonForm.setVisibility(View.INVISIBLE);
            this.zayavka.loanLayout.setVisibility(View.GONE);
            this.zayavka.ttAdditionalInfo.setVisibility(View.INVISIBLE);
            this.zayavka.imageViewMt.setVisibility(View.GONE);
        }
    }

    final seller_zayavka zayavka;
}
