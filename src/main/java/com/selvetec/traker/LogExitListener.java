/*
 * Leaves the log screen on click: with only_log set it logs a message and ends the process,
 * otherwise it returns to home.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class LogExitListener implements View.OnClickListener {
    final log activity;

    LogExitListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(View v) {
        if (this.activity.only_log) {
            gps_timer.logAsync("Выход, нет лицензии!", 0);
            System.exit(0);
        }
        Intent intent = new Intent(this.activity.getApplicationContext(), home.class);
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so an existing home instance comes forward.
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
