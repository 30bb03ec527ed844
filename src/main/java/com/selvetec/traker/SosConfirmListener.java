package com.selvetec.traker;

import android.content.DialogInterface;

/**
 * "Yes" of the SOS confirmation: writes the SOS row into gps_log (and starts its upload) and sends
 * the SOS text messages, each on its own thread.
 */
final class SosConfirmListener implements DialogInterface.OnClickListener {
    final home activity;

    SosConfirmListener(home h) {
        this.activity = h;
    }

    public final void onClick(DialogInterface dialog, int i) {
        gps_timer.logAsync("SOS", 0);
        new Thread(new GpsLogWriter(this.activity.getApplicationContext())).start();
        new Thread(new SosSmsRunnable(this.activity.getApplicationContext())).start();
    }
}
