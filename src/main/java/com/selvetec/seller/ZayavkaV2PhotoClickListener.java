/*
 * Starts photo capture for a seller_zayavka_v2 screen in one of two ways, chosen by
 * prefs_trade.getCameraInterface. A value of 0 calls AppUtils.takePhoto and keeps the returned URI
 * in zayavka.mediaUri; any other value opens the photo activity.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

/**
 * Слушатель нажатия кнопки фото на экране версии 2
 */
final class ZayavkaV2PhotoClickListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    ZayavkaV2PhotoClickListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        if (prefs_trade.getCameraInterface(zayavka) == 0) {
            zayavka.mediaUri = AppUtils.takePhoto(zayavka);
        } else {
            Intent photoIntent = new Intent(zayavka.getApplicationContext(), photo.class);
            // The point's name and note are sent as extras only when an order exists; without one,
            // the photo activity starts with no extras.
            if (zayavka.order != null) {
                photoIntent.putExtra("tt_cod", zayavka.order.offer.name);
                photoIntent.putExtra("tt_comment", zayavka.order.offer.note);
            }
            zayavka.startActivity(photoIntent);
        }
    }
}
