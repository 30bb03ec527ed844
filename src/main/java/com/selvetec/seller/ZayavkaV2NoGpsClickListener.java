/*
 * Shows the no-GPS-position confirmation dialog on click, using the clicked view's context;
 * confirming runs zayavka.syncTaskListener, and the negative listener is passed as null.
 */
package com.selvetec.seller;

import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

/**
 * Слушатель показа диалога об отсутствии GPS-позиции
 */
final class ZayavkaV2NoGpsClickListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    ZayavkaV2NoGpsClickListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.showConfirmDialog(v.getContext(), zayavka.getString(R.string.no_gps_position), zayavka.syncTaskListener, null, 0);
    }
}
