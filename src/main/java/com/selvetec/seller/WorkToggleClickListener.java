/*
 * Click handler for the work toggle that asks for confirmation before starting or stopping a
 * visit. The checked state at click time picks the direction: starting confirms through
 * positiveListener, stopping through visitListener, and refuseBankListener handles the negative
 * button in both.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.view.View;

import com.selvetec.traker.R;
import com.selvetec.traker.home;

final class WorkToggleClickListener implements View.OnClickListener {

    WorkToggleClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        String message;
        // When starting, server indexes 26, 36 and 37 get the client wording whatever hasPhoto
        // holds; elsewhere a false hasPhoto shows the GPS-not-fixed dialog instead of a
        // confirmation.
        if (this.zayavka.toggleButton.isChecked()) {
            if ((home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)) {
                message = this.zayavka.getString(R.string.trade_start_work_with_client);
                AppUtils.showConfirmDialog(this.zayavka, message, this.zayavka.positiveListener, this.zayavka.refuseBankListener, 0);
                return;
            } else if (this.zayavka.hasPhoto) {
                message = this.zayavka.getString(R.string.trade_start_work_on_tt);
                AppUtils.showConfirmDialog(this.zayavka, message, this.zayavka.positiveListener, this.zayavka.refuseBankListener, 0);
                return;
            } else {
                seller_zayavka.showGpsNotFixedDialog(this.zayavka);
                return;
            }
        }
        // Stopping uses the same server split, but only to choose the message text.
        message = this.zayavka.getString(R.string.trade_stop_work_on_tt);
        if ((home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)) {
            message = this.zayavka.getString(R.string.trade_stop_work_with_client);
        }
        AppUtils.showConfirmDialog(this.zayavka, message, this.zayavka.visitListener, this.zayavka.refuseBankListener, 0);
    }

    final seller_zayavka zayavka;
}
