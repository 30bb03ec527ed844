/*
 * On confirm, starts one ExportTask on the thread pool for each of three radio buttons that is
 * checked. The tasks differ only in their second integer argument: 0, 1 or 2 for the first, second
 * and third button.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.RadioButton;

import com.selvetec.sync.ExportTask;

final class SendLogClickListener implements DialogInterface.OnClickListener {
   private final RadioButton firstRadio;
   private final Context context;
   private final RadioButton secondRadio;
   private final RadioButton thirdRadio;


   SendLogClickListener(RadioButton firstRadio, Context context, RadioButton secondRadio, RadioButton thirdRadio) {
      this.firstRadio = firstRadio;
      this.context = context;
      this.secondRadio = secondRadio;
      this.thirdRadio = thirdRadio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The checks are independent: several checked buttons start several exports, and none
      // checked starts nothing.
      if(this.firstRadio.isChecked()) {
         // The other constructor arguments are the same in all three calls: 1, true and a null
         // final argument.
         ExportTask firstTask = new ExportTask(this.context, 1, 0, true, null);
         Integer[] firstParams = new Integer[0];
         firstTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstParams);
      }

      if(this.secondRadio.isChecked()) {
         ExportTask secondTask = new ExportTask(this.context, 1, 1, true, null);
         Integer[] secondParams = new Integer[0];
         secondTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, secondParams);
      }

      if(this.thirdRadio.isChecked()) {
         ExportTask thirdTask = new ExportTask(this.context, 1, 2, true, null);
         Integer[] thirdParams = new Integer[0];
         thirdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thirdParams);
      }

   }
}
