/*
 * Handles the negative button of the agreement-delivered question raised by
 * AgreementClickListener, reaching the visit screen through that listener's zayavka field and
 * calling its setToggleChecked.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class AgreementCancelListener implements DialogInterface.OnClickListener {

    AgreementCancelListener(AgreementClickListener agreementListener) {
        this.agreementListener = agreementListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.agreementListener.zayavka.setToggleChecked();
    }

    final AgreementClickListener agreementListener;
}
