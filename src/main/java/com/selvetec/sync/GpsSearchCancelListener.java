/*
 * Handles cancellation of the GPS search dialog by stopping the search task, logging it, and
 * finishing the calling screen when it is one of the two order activities.
 */
package com.selvetec.sync;

import android.app.Activity;
import android.content.DialogInterface;

import com.selvetec.seller.seller_zayavka;
import com.selvetec.seller.seller_zayavka_v2;
import com.selvetec.traker.gps_timer;

final class GpsSearchCancelListener implements DialogInterface.OnCancelListener {
    final GpsSearchTask task;
    
    GpsSearchCancelListener(GpsSearchTask task) {
        this.task = task;
    }
    
    @Override
    public final void onCancel(DialogInterface arg0) {
        // The flag is what ends the polling loop, because the InterruptedException raised by
        // cancel(true) is swallowed there.
        this.task.cancelled = true;
        task.cancel(true); 
        gps_timer.logAsync("Отмена поиска GPS", 0);
        if (task.context instanceof seller_zayavka || task.context instanceof seller_zayavka_v2) {
            ((Activity) task.context).finish();
        }
    }
}
