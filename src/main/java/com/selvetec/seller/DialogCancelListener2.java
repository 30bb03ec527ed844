package com.selvetec.seller;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnClickListener {

    DialogCancelListener2(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // cancel() rather than dismiss(), so the dialog's cancel listener also runs.
        dialog.cancel();
    }

    final seller_zayavka zayavka;
}
