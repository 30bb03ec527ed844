/*
 * Routes a choice dialog by button index to listeners held on the visit screen, passing them a
 * null dialog and index 0.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.GpsSearchTask;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    ChoiceDialogListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Index 0 runs refuseBankListener, marks the screen active and starts a GpsSearchTask on
        // the shared thread pool; index 1 runs positiveListener; any other index runs
        // refuseBankListener only.
        if (whichButton == 0) {
            this.zayavka.refuseBankListener.onClick(null, 0);
            seller_zayavka.setStateActive(this.zayavka);
            new GpsSearchTask(this.zayavka).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            return;
        }
        if (whichButton == 1) {
            this.zayavka.positiveListener.onClick(null, 0);
        } else {
            this.zayavka.refuseBankListener.onClick(null, 0);
        }
    }

    final seller_zayavka zayavka;
}
