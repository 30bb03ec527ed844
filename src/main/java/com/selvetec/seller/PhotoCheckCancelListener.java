/*
 * Negative button of the no-photo prompt when cost accounting is off; it calls setToggleChecked on
 * the visit screen without completing the visit.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class PhotoCheckCancelListener implements DialogInterface.OnClickListener {

    PhotoCheckCancelListener(PhotoCheckClickListener photoCheckListener) {
        this.photoCheckListener = photoCheckListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.photoCheckListener.zayavka.setToggleChecked();
    }

    final PhotoCheckClickListener photoCheckListener;
}
