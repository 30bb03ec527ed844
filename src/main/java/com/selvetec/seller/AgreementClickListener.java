/*
 * Dialog button handler that, for offers whose name starts with "$LoanWF", first asks whether the
 * agreement was delivered; for any other offer it passes the click straight on to the screen's
 * cancelListener.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.DialogInterface;

import com.selvetec.traker.R;

final class AgreementClickListener implements DialogInterface.OnClickListener {

    AgreementClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (!this.zayavka.visitData.offer.name.startsWith("$LoanWF")) {
            this.zayavka.cancelListener.onClick(dialog, whichButton);
            return;
        }

        // ask whether the agreement was delivered
        DialogInterface.OnClickListener listener = new AgreementConfirmListener(this);
        DialogInterface.OnClickListener listener2 = new AgreementCancelListener(this);
        // substring(7) drops the seven-character "$LoanWF" prefix, so for an offer named
        // "$LoanWF42" the text 42 is spliced in at every space of the resource text, and "?" is
        // appended.
        String message = this.zayavka.getString(R.string.agreement_delivered)
            .replace(" ", " " + this.zayavka.visitData.offer.name.substring(7) + " ");
        message += "?";
        AppUtils.showConfirmDialog(this.zayavka, message,
                listener, listener2, 0);
    }

    final seller_zayavka zayavka;
}
