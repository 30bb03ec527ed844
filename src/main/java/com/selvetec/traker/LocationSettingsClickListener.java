/*
 * Dialog button handler that opens the system location settings screen. It then finishes the
 * calling activity under the same two checks as FinishAgentSellerClickListener.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selvetec.seller.seller_main;
import com.selvetec.ukrborg.agent_ub_main;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    LocationSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The settings intent is started before any finish call. This way the settings screen
        // still opens when the calling activity closes right after.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        if (prefs_agent_ub.getUbNotifyOffGps(context) == 2 && (context instanceof agent_ub_main)) {
            ((agent_ub_main) context).finish();
        }
        if (prefs_trade.getNotifyOffGps(context) == 2 && (context instanceof seller_main)) {
            ((seller_main) context).finish();
        }
    }
}
