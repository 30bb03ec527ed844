/*
 * On click, cancels the dialog and splits the item list for the encryption setting into names. It
 * pairs each name with its path under TradeDbHelper.tradeDirPath and runs a TradeLoadTask with
 * those pairs on the thread pool.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selvetec.sync.StringPair;
import com.selvetec.sync.TradeLoadTask;

final class UploadAllClickListener implements DialogInterface.OnClickListener {
   final task_main taskMain;

   UploadAllClickListener(task_main taskMain) {
      this.taskMain = taskMain;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      String[] items = AppUtils.splitItems(prefs_trade.useEncryption(this.taskMain));
      StringPair[] pairs = new StringPair[items.length];

      for(int index = 0; index < items.length; ++index) {
         // The path is plain concatenation, so tradeDirPath must end with a separator; for a dir
         // ending in / and item x, the path is that dir followed by x.
         pairs[index] = new StringPair(items[index], new StringBuilder(String.valueOf(TradeDbHelper.tradeDirPath)).append(items[index]).toString());
      }

      TradeLoadTask loadTask = new TradeLoadTask(this.taskMain, pairs);

      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
   }
}
