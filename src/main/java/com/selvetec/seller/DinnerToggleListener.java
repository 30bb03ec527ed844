/*
 * Toggles a dinner break from a dialog, using main.forceRebuild as the flag for an active break,
 * then rebuilds the menu.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.AppUtils;

final class DinnerToggleListener implements DialogInterface.OnClickListener {
    final seller_main main;

    DinnerToggleListener(seller_main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the flag is off, a dinner visit is started, and the flag is set only if
        // startTradeVisit returns non-null.
        if (!main.forceRebuild) {
            // Начинаем обед
            if (TradeDb.startTradeVisit("dinner", 0, "Обед", false, AppUtils.getLastLocation(main, 180000)) != null) main.forceRebuild = true;

        } else {
            // Текущий визит
            Reservation c = TradeDb.getLastVisit();

            // Убираем отметку об обеде, только если последний визит — обед
            if (c != null && c.isExpired() && c.offer.name.contains("dinner")) {
                // The flag clears only when stopTradeVisit reports success; on failure it stays
                // true, so the next tap enters this branch again.
                main.forceRebuild = !TradeDb.stopTradeVisit(c.slot, "");
            }
        }

        // Runs after both branches, even when the start or the stop failed.
        main.buildMenu();
    }
}
