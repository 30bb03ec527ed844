/*
 * Positive button of the no-photo prompt under cost accounting: logs an UploadItem marked
 * fakeUpload, with "-" placeholders and the visit's offer name, through TradeDb.uploadAbLog, then
 * opens the cost dialog for that offer with both flags false.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.sync.UploadItem;

final class FakeUploadListener implements DialogInterface.OnClickListener {

    FakeUploadListener(PhotoCheckClickListener photoCheckListener) {
        this.photoCheckListener = photoCheckListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        UploadItem item = new UploadItem("-", "fakeUpload", "-",
                "-", this.photoCheckListener.zayavka.visitData.offer.name);
        TradeDb.uploadAbLog(item);
        TradeDb.showCostDialog(this.photoCheckListener.zayavka,
                this.photoCheckListener.zayavka.visitData.offer.name, false, false);
    }

    final PhotoCheckClickListener photoCheckListener;
}
