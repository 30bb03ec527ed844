/*
 * Click handler for the monitoring button; on server index 26 it asks to stop work with the
 * client, otherwise it opens seller_table_new on the monitoring tab for the current visit's offer.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.Intent;
import android.view.View;

import com.selvetec.traker.R;
import com.selvetec.traker.home;

final class MonitoringClickListener implements View.OnClickListener {

    MonitoringClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        // needsSync is set right after the prompt is shown; the dismiss button's
        // MonitoringDismissListener clears it again, while confirming goes to cancelListener.
        if (home.serverIndex == 26) {
            MonitoringDismissListener monitoringDismissListener = new MonitoringDismissListener(this);
            AppUtils.showConfirmDialog(this.zayavka, this.zayavka.getString(R.string.trade_stop_work_with_client), this.zayavka.cancelListener, monitoringDismissListener, 0);
            seller_main.needsSync = true;
            return;
        }
        Intent intent = new Intent(this.zayavka.getApplicationContext(), seller_table_new.class);
        intent.putExtra("tabId", R.string.monitoring);
        // Without a visit there is no offer name to pass, so an error is shown and the intent
        // dropped.
        if (this.zayavka.visitData == null) {
            AppUtils.showMessage(this.zayavka, this.zayavka.getString(R.string.trade_error), true);
            return;
        }
        intent.putExtra("CODE", this.zayavka.visitData.offer.name);
        this.zayavka.startActivity(intent);
    }

    final seller_zayavka zayavka;
}
