/*
 * Decides how a visit may be closed from the number of photo_log rows for the visit's offer name.
 * Without cost accounting it completes the visit directly, or asks first when there are no photos;
 * with cost accounting it leads to the cost dialog, through a fake-upload prompt when no photos
 * exist.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.DialogInterface;

import com.selvetec.traker.R;
import com.selvetec.traker.prefs_trade;

final class PhotoCheckClickListener implements DialogInterface.OnClickListener {

    PhotoCheckClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Single quotes in the name are doubled so the value stays one SQL string literal; a null
        // or non-positive count is treated as no photos.
        Integer num = AppUtils.queryInt(AppUtils.tradeDbHelper,
                "SELECT COUNT(*)" +
                        " FROM photo_log" +
                        " WHERE cod_clients_tt='" + String.valueOf(this.zayavka.visitData.offer.name).replace("'", "''") + "'");
        if (!prefs_trade.useCostAccounting(this.zayavka)) {
            // The positive button of this prompt also completes the visit, so it warns rather than
            // blocks; only the negative one keeps the visit open.
            DialogInterface.OnClickListener retryListener = new PhotoCheckRetryListener(this);
            DialogInterface.OnClickListener cancelListener = new PhotoCheckCancelListener(this);
            if (num == null || num.intValue() <= 0)
            { AppUtils.showConfirmDialog(this.zayavka, this.zayavka.getString(R.string.no_photo_create_alert), retryListener, cancelListener, 0); }
            else { this.zayavka.completeVisit(); }
        } else if (num == null || num.intValue() <= 0) {
            DialogInterface.OnClickListener uploadListener = new FakeUploadListener(this);
            DialogInterface.OnClickListener uploadCancelListener = new FakeUploadCancelListener(this);
            AppUtils.showConfirmDialog(this.zayavka, this.zayavka.getString(R.string.no_photo_create_alert), uploadListener, uploadCancelListener, 0);
        } else { TradeDb.showCostDialog(this.zayavka, this.zayavka.visitData.offer.name, false, false); }
    }

    final seller_zayavka zayavka;
}
