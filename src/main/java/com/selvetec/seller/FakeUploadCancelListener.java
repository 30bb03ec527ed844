/*
 * Negative button of the no-photo prompt shown when cost accounting is on; it only calls
 * setToggleChecked on the screen reached through the PhotoCheckClickListener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class FakeUploadCancelListener implements DialogInterface.OnClickListener {

    FakeUploadCancelListener(PhotoCheckClickListener photoCheckListener) {
        this.photoCheckListener = photoCheckListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.photoCheckListener.zayavka.setToggleChecked();
    }

    final PhotoCheckClickListener photoCheckListener;
}
