/*
 * Stores a typed task result. When the trimmed text is non-empty, it strips single and double
 * quotes, finds a location, and writes the text, the current local time and the coordinates into
 * the trade_task row. It then confirms with a message and refreshes the owning task list using its
 * current search text. Empty input only shows the no message.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

final class TaskResultClickListener implements DialogInterface.OnClickListener {
   final TaskMenuClickListener parentListener;
   private final EditText resultInput;
   private final Context context;
   private final int taskId;

   TaskResultClickListener(TaskMenuClickListener parentListener, EditText resultInput, Context context, int taskId) {
      this.parentListener = parentListener;
      this.resultInput = resultInput;
      this.context = context;
      this.taskId = taskId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String resultText = this.resultInput.getText().toString().trim();
      if(resultText.length() > 0) {
         // Quotes are stripped after the length check, so input of only quotes, such as '', passes
         // the check and writes an empty finish_message.
         String cleanText = resultText.replace("\'", "").replace("\"", "");
         Context ctx = this.context;
         // Location falls back in order: the cached fix from getCachedLocation(200, 900), then the
         // last known location, then 0.0, 0.0, so the update always has numbers.
         double[] coordinates = AppUtils.getCachedLocation(200, 900);
         if(coordinates == null) {
            coordinates = AppUtils.getLastKnownLocation(this.context);
         }

         if(coordinates == null) {
            coordinates = new double[] {0.0, 0.0};
         }

         // coordinates[0] is written to longitude and [1] to latitude, so every source must return
         // them in that order.
         String update = "UPDATE trade_task SET finish_message='" + cleanText
                 + "',finish_date=datetime('now','localtime'),longitude=" + Double.toString(coordinates[0]) + ", latitude="
                 + Double.toString(coordinates[1]) + " WHERE task_id=" + Integer.toString(this.taskId);
         AppUtils.tradeDbHelper.getWritableDatabase().execSQL(update);
         AppUtils.showMessage(this.context, this.context.getString(android.R.string.ok), true);
         // The refresh reaches the activity through TaskMenuClickListener.owner and reuses the
         // search field's text, so the list keeps its filter.
         this.parentListener.owner.activity.refreshMessageList(this.context, this.parentListener.owner.activity.searchEdit.getText().toString());
      } else {
          AppUtils.showMessage(this.context, this.context.getString(android.R.string.no), true);
      }
   }
}
