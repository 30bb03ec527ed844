/*
 * On a dialog click, resets the timers, alarms and state through AppUtils with the application
 * context, then sets gps_timer.nextPollTime to zero.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class ResetTimersListener implements DialogInterface.OnClickListener {
    final home activity;

    ResetTimersListener(home h) {
        this.activity = h;
    }

    public final void onClick(DialogInterface dialog, int i) {
        AppUtils.resetTimers(this.activity.getApplicationContext());
        AppUtils.resetAlarms(this.activity.getApplicationContext());
        AppUtils.resetState(this.activity.getApplicationContext());
        gps_timer.nextPollTime = 0;
    }
}
