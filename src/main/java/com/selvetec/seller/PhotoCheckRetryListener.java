/*
 * Positive button of the no-photo prompt without cost accounting: it completes the visit on the
 * screen despite the missing photo.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class PhotoCheckRetryListener implements DialogInterface.OnClickListener {

    PhotoCheckRetryListener(PhotoCheckClickListener photoCheckListener) {
        this.photoCheckListener = photoCheckListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.photoCheckListener.zayavka.completeVisit();
    }

    final PhotoCheckClickListener photoCheckListener;
}
