/*
 * Dialog button handler that ignores which button was pressed and starts a new GpsSearchTask for
 * the visit screen on the shared AsyncTask thread pool.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.GpsSearchTask;

final class UploadClickListener implements DialogInterface.OnClickListener {

    UploadClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        new GpsSearchTask(this.zayavka).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    final seller_zayavka zayavka;
}
