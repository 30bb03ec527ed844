package com.selvetec.traker;

import android.content.DialogInterface;

/**
 * Only cancels the dialog. taskMain is kept but not read.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener {
   final task_main taskMain;

   CancelClickListener2(task_main taskMain) {
      this.taskMain = taskMain;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
