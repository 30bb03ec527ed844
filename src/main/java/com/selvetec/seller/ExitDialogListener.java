/*
 * Leaves the visit screen from a dialog: drops the current visit, sets the static flag
 * seller_main.pendingPhotoCheck, then finishes the activity.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    ExitDialogListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.zayavka.visitData = null;
        seller_main.pendingPhotoCheck = true;
        this.zayavka.finish();
    }

    final seller_zayavka zayavka;
}
