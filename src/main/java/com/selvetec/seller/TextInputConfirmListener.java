/*
 * Confirm button of a text-input dialog: reads the EditText's text at click time and passes it,
 * with the field code fixed at construction, to the static seller_zayavka.confirmLoanAction for
 * the screen.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextInputConfirmListener implements DialogInterface.OnClickListener {

    private final EditText input;
    private final int fieldCode;

    TextInputConfirmListener(seller_zayavka zayavka, int fieldCode, EditText input) {
        this.zayavka = zayavka;
        this.fieldCode = fieldCode;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        seller_zayavka.confirmLoanAction(this.zayavka, this.fieldCode, this.input.getText().toString());
    }

    final seller_zayavka zayavka;
}
