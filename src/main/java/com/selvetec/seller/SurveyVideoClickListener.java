/*
 * Click handler for the form button: opens the survey list for the visit's offer when forms are
 * on, and separately starts video capture when fast video is on.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.Intent;
import android.view.View;

import com.selvetec.forms.survey_list;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

final class SurveyVideoClickListener implements View.OnClickListener {

    SurveyVideoClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // Both settings can be on, in which case the survey list starts first and the video
        // capture right after it.
        if (prefs_trade.useForms(this.zayavka)) {
            intent = new Intent(this.zayavka.getApplicationContext(), survey_list.class);
            if (this.zayavka.visitData != null) {
                intent.putExtra("tt_cod", this.zayavka.visitData.offer.name);
            }
            this.zayavka.startActivity(intent);
        }
        if (prefs_trade.isFastVideo(this.zayavka)) {
            // Camera interface 0 records through AppUtils.takeVideo and keeps the URI in imageUri,
            // the same field photos use; other values open the photo activity with is_video set.
            if (prefs_trade.getCameraInterface(this.zayavka) == 0) {
                this.zayavka.imageUri = AppUtils.takeVideo(this.zayavka);
                return;
            }
            intent = new Intent(this.zayavka.getApplicationContext(), photo.class);
            intent.putExtra("is_video", true);
            this.zayavka.startActivity(intent);
        }
    }

    final seller_zayavka zayavka;
}
