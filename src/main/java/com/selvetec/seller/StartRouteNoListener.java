/*
 * Opens the plan day's route in maps with false as the start-from-current-location answer,
 * reaching seller_plan through owner.owner.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class StartRouteNoListener implements DialogInterface.OnClickListener {
    final RouteClickListener owner;

    StartRouteNoListener(RouteClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        TradeDb.openRouteInMaps(this.owner.owner, this.owner.owner.date, false);
    }
}
