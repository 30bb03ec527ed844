/*
 * Starts photo capture for the visit, either through AppUtils.takePhoto or through the app's photo
 * activity, depending on the camera interface setting.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.Intent;
import android.view.View;

import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

final class PhotoClickListener implements View.OnClickListener {

    PhotoClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        // Interface 0 stores the returned image URI together with the offer name, or null when no
        // visit runs, so both stay paired on the screen; other values pass the name as the tt_cod
        // extra, omitted without a visit.
        if (prefs_trade.getCameraInterface(this.zayavka) == 0) {
            this.zayavka.imageUri = AppUtils.takePhoto(this.zayavka);
            if (this.zayavka.visitData != null) {
                this.zayavka.imageUriTtCode = this.zayavka.visitData.offer.name;
            } else {
                this.zayavka.imageUriTtCode = null;
            }
            return;
        }
        Intent intent = new Intent(this.zayavka.getApplicationContext(), photo.class);
        if (this.zayavka.visitData != null) {
            intent.putExtra("tt_cod", this.zayavka.visitData.offer.name);
        }
        this.zayavka.startActivity(intent);
    }

    final seller_zayavka zayavka;
}
