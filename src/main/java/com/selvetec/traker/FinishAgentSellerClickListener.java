/*
 * Dialog button handler that closes the calling activity when its notify setting equals 2. An
 * agent_ub_main closes when prefs_agent_ub.getUbNotifyOffGps returns 2, and a seller_main closes
 * when prefs_trade.getNotifyOffGps returns 2.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;

import com.selvetec.seller.seller_main;
import com.selvetec.ukrborg.agent_ub_main;

final class FinishAgentSellerClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    FinishAgentSellerClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (prefs_agent_ub.getUbNotifyOffGps(context) == 2 && (context instanceof agent_ub_main)) {
            ((agent_ub_main) context).finish();
        }
        // The two checks are independent, and a context that matches neither type stays open.
        if (prefs_trade.getNotifyOffGps(context) == 2 && (context instanceof seller_main)) {
            ((seller_main) context).finish();
        }
    }
}
