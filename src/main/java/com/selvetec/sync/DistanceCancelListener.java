/*
 * Handles the user cancelling the LastDistanceTask progress dialog. It marks the task cancelled,
 * closes the dialog, cancels the task with interruption, and closes the host when that host is a
 * widget dialog activity.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

import com.selvetec.traker.gps_timer;
import com.selvetec.widgets.widget_dialog_activity;

final class DistanceCancelListener implements DialogInterface.OnCancelListener {
   final LastDistanceTask task;

   DistanceCancelListener(LastDistanceTask task) {
      this.task = task;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.task.cancelled = true;
      gps_timer.logAsync("Отмена LastDistance.", 0);
      if(this.task.progressDialog != null) {
    	  this.task.progressDialog.dismiss();
      }

      this.task.cancel(true);
      if(this.task.context instanceof widget_dialog_activity) {
         ((widget_dialog_activity)this.task.context).finish();
      }

   }
}
