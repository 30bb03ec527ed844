/*
 * Sends an explicit broadcast to a named receiver class in another app package when clicked.
 * setClassName targets that component directly, so only that receiver gets the intent.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class SendAgentBroadcastListener implements View.OnClickListener {
    final HomeActivity activity;

    SendAgentBroadcastListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent("com.selvetec.GOTO_AGENT");
        i.setClassName("com.selvetec.traker", "com.selvetec.seller.seller_mt_receiver");
        activity.sendBroadcast(i);
    }
}
