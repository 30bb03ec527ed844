/*
 * Click handler for the no-GPS state: marks the screen active, then shows the no-GPS-position
 * message whose confirm button runs refuseClientListener and which has no negative listener.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.view.View;

import com.selvetec.traker.R;

final class NoGpsClickListener implements View.OnClickListener {

    NoGpsClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        seller_zayavka.setStateActive(this.zayavka);
        AppUtils.showConfirmDialog(v.getContext(), this.zayavka.getString(R.string.no_gps_position), this.zayavka.refuseClientListener, null, 0);
    }

    final seller_zayavka zayavka;
}
