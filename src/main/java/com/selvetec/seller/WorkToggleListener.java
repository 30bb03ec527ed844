/*
 * Reacts to the start/stop-work toggle on a seller_zayavka_v2 screen by showing the matching
 * confirmation dialog. Turning the toggle on clears flagSet. Outside server indexes 26, 36 and 37,
 * it then needs a position from AppUtils.getLastLocation(…, 180000) that lies within the selected
 * point's range before it offers to start; otherwise a GPS problem dialog is shown. Turning it off
 * asks the user to confirm stopping, with loanAgreementListener on confirm and checkToggleListener
 * on decline.
 */
package com.selvetec.seller;

import android.location.Location;
import android.view.View;

import com.selvetec.other.LocationItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;

/**
 * Слушатель начала и конца работы продавца
 */
final class WorkToggleListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    WorkToggleListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        //нажатие кнопки начало/конец работы на ТТ
        if (zayavka.toggleButton.isChecked()) {
            zayavka.flagSet = false;
            if (home.serverIndex != 26 && home.serverIndex != 36 && home.serverIndex != 37) {
                double[] coordinates = AppUtils.getLastLocation(zayavka, 180000);
                if (coordinates != null) {
                    final LocationItem loc = (LocationItem) zayavka.ttSpinner.getSelectedItem();
                    float[] results_dist = new float[1];
                    Location.distanceBetween(coordinates[1], coordinates[0],
                            loc.getLongitude(), loc.getLatitude(), results_dist);
                    // The selected LocationItem's altitude value serves as the allowed distance:
                    // flagSet becomes true only when the measured distance is below it.
                    if (loc.getAltitude() > results_dist[0]) {
                        zayavka.flagSet = true;
                        AppUtils.showConfirmDialog(zayavka, zayavka.getString(R.string.trade_start_work_on_tt), zayavka.startZayavkaListener, zayavka.checkToggleListener, 0);
                    } else {
                        // The boolean tells showGpsProblemDialog whether a position existed but
                        // was out of range (true) or no position was available (false).
                        seller_zayavka_v2.showGpsProblemDialog(zayavka, true);
                    }
                } else {
                    seller_zayavka_v2.showGpsProblemDialog(zayavka, false);
                }
            } else {
                AppUtils.showConfirmDialog(zayavka, zayavka.getString(R.string.trade_start_work_with_client), zayavka.startZayavkaListener, zayavka.checkToggleListener, 0);
            }
        } else {
            String message = zayavka.getString(R.string.trade_stop_work_on_tt);
            if (home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)
                message = zayavka.getString(R.string.trade_stop_work_with_client);
            AppUtils.showConfirmDialog(zayavka, message, zayavka.loanAgreementListener, zayavka.checkToggleListener, 0);
        }
    }
}
