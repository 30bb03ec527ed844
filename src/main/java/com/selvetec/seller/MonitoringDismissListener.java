/*
 * Negative button of the stop-work prompt from MonitoringClickListener; it clears
 * seller_main.needsSync, undoing the true that listener set when showing the prompt.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class MonitoringDismissListener implements DialogInterface.OnClickListener {

    MonitoringDismissListener(MonitoringClickListener monitoringListener) {
        this.monitoringListener = monitoringListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        seller_main.needsSync = false;
    }

    final MonitoringClickListener monitoringListener;
}
