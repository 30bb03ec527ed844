/*
 * Positive answer to the agreement-delivered question: stores a DeliveryRecord with status "Ok"
 * and an empty comment for the visit's offer name in loanData, then continues through the screen's
 * cancelListener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.other.DeliveryRecord;

final class AgreementConfirmListener implements DialogInterface.OnClickListener {

    AgreementConfirmListener(AgreementClickListener agreementListener) {
        this.agreementListener = agreementListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.agreementListener.zayavka.loanData =
                new DeliveryRecord(this.agreementListener.zayavka.visitData.offer.name, "Ok", "");
        this.agreementListener.zayavka.cancelListener.onClick(dialog, whichButton);
    }

    final AgreementClickListener agreementListener;
}
