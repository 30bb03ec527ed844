package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.other.DeliveryRecord;
import com.selvetec.traker.R;
import com.selvetec.traker.prefs_trade;

/**
 * Closes a loan visit with an outcome chosen by the button id it was built with, storing that
 * status and the comment as the visit's DeliveryRecord before completing the visit or opening the
 * cost dialog.
 */
final class RefuseReasonListener implements DialogInterface.OnClickListener {

    RefuseReasonListener(seller_zayavka zayavka, int buttonId, String comment) {
        this.zayavka = zayavka;
        this.buttonId = buttonId;
        this.comment = comment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {

        // Each later test overrides the earlier one, so loanRefuseBank gives CourierRejected,
        // loanRefuseClient ClientRejected, loanTransfer MeetingPostponed, and any other id keeps
        // Ok.
        String status = (this.buttonId == R.id.loanRefuseBank) ? "CourierRejected" : "Ok";
        status = (this.buttonId == R.id.loanRefuseClient) ? "ClientRejected" : status;
        status = (this.buttonId == R.id.loanTransfer) ? "MeetingPostponed" : status;
        this.zayavka.loanData = new DeliveryRecord(this.zayavka.visitData.offer.name, status, this.comment);
        if (!prefs_trade.useCostAccounting(this.zayavka)) {
            this.zayavka.completeVisit();
        } else {
            TradeDb.showCostDialog(this.zayavka, this.zayavka.visitData.offer.name, false, false);
        }
    }

    final seller_zayavka zayavka;
    private final String comment;
    private final int buttonId;

}
