package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;
import com.selvetec.traker.AppUtils;

/**
 * Слушатель подтверждения отсылки координат ТТ
 */
final class CoordsSyncConfirmListener implements DialogInterface.OnClickListener {
    final seller_zayavka zayavka;

    CoordsSyncConfirmListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gps_timer.logAsync("Отсыл коорд. ТТ [" + zayavka.visitData.offer.address + "]", 0);
        // This reads the coordinates from visitData, so it must run before visitData is set to
        // null below.
        AppUtils.saveCoordinates(zayavka.visitData.offer.latitude, zayavka.visitData.offer.longitude);
        zayavka.visitData = null;
        // The flag is set before this screen finishes, so seller_main finds it already raised when
        // control returns.
        seller_main.pendingPhotoCheck = true;
        zayavka.finish();
    }
}
