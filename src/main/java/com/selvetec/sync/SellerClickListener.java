/*
 * Dialog button handler for a PhotoUploadTask: when the task's context is seller_main, it calls
 * sendPhotos with the argument 1; for any other context, the click does nothing.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.seller.seller_main;

final class SellerClickListener implements DialogInterface.OnClickListener {
    final PhotoUploadTask task;
    
    SellerClickListener(PhotoUploadTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        if (task.context instanceof seller_main) {
            ((seller_main) task.context).sendPhotos(new Integer[] {1});
        }
    }
}
