/*
 * Handles the reports dialog opened from the home menu. Position 0, its only option, opens
 * ReportActivity with the report id under reportId, and every tap cancels the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class ReportDialogListener implements DialogInterface.OnClickListener {
    final HomeMenuItemClickListener owner;

    ReportDialogListener(HomeMenuItemClickListener homeMenuItemClickListener) {
        owner = homeMenuItemClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(owner.activity.getApplicationContext(), ReportActivity.class);
            intent.putExtra("reportId", StringIds2.report);
            owner.activity.startActivity(intent);
        }
        dialog.cancel();
    }
}
