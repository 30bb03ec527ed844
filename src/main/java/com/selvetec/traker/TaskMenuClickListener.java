/*
 * Handles a choice from a task's context menu. Item 0 shows task details: it reads the trade_task
 * row joined with its client record, formats priority, deadline, code, message, description,
 * client name and address, and adds each trade_task_param label and value as HTML-like text.
 * Depending on prefs_trade.isLoadPlan, this text is shown through task_main.showTaskDialog or
 * AppUtils.showMessages. Other items are matched by label text against string resources: they open
 * the survey form, take a photo for the task, or ask for a result that TaskResultClickListener
 * stores.
 */
package com.selvetec.traker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvetec.forms.survey_question;

import java.util.ArrayList;
import java.util.Iterator;

final class TaskMenuClickListener implements DialogInterface.OnClickListener {
   private final int taskId;
   private final Context context;
   private final ArrayList menuItems;
   private final int formId;
   final ItemActionDialogListener owner;

   TaskMenuClickListener(ItemActionDialogListener owner, int taskId, Context context, ArrayList menuItems, int formId) {
      this.owner = owner;
      this.taskId = taskId;
      this.context = context;
      this.menuItems = menuItems;
      this.formId = formId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Position 0 is handled by index, not by label, so the details entry must stay first in
      // menuItems.
      if(which == 0) {
         String termDate = "";
         StringBuilder info = new StringBuilder();
         Cursor cursor = null;

         try {
            // Column order: 0 priority, 1 deadline with time, 2 message, 3 client name, 4 full
            // address, 5 deadline date only, 6 description, 7 code, 8 form_id. The LEFT JOIN
            // leaves 3 and 4 null when no client matches, which is why they are checked with
            // isNull.
            String query = "SELECT tsk.priority, strftime(\'%d.%m.%Y \u2022 %H:%M\', tsk.term_date), tsk.message, tt.name, tt.adress_full, strftime(\'%d.%m.%Y\', tsk.term_date), tsk.description, tsk.code, tsk.form_id FROM trade_task AS tsk LEFT JOIN clients_tt AS tt ON tt.cod=tsk.tt_code WHERE tsk.task_id=" + Integer.toString(this.taskId);
            cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(query, null);
            // With no matching task, info and termDate stay empty, yet a dialog is still shown
            // below.
            if(cursor.getCount() > 0) {
               cursor.moveToFirst();
               info.append("<b>" + this.context.getString(R.string.priority) + "</b>: ");
               // Priority 0 prints the usual label and any positive value prints the important
               // label; a negative value prints neither, leaving the heading alone.
               if(cursor.getInt(0) == 0) {
                  info.append(new StringBuilder(String.valueOf(this.context.getString(R.string.usual).toLowerCase())).append("\r\n").toString());
               }

               if(cursor.getInt(0) > 0) {
                  info.append(new StringBuilder(String.valueOf(this.context.getString(R.string.important).toLowerCase())).append("\r\n").toString());
               }

               // A null deadline in column 1 makes toLowerCase throw. The catch logs it, and the
               // text built up to that point is still shown.
               info.append("<b>" + this.context.getString(R.string.run_up) + "</b>: " + cursor.getString(1).toLowerCase() + "\r\n");
               info.append("<b>" + this.context.getString(R.string.menu_about) + "</b>: " + cursor.getString(7) + "\r\n\r\n");
               info.append("<b>" + this.context.getString(R.string.task) + "</b>: " + cursor.getString(2) + "\r\n");
               info.append("<b>" + this.context.getString(R.string.comment) + "</b>: " + cursor.getString(6));
               if(!cursor.isNull(3)) {
                  info.append("\r\n<b>" + this.context.getString(R.string.tt) + "</b>: " + cursor.getString(3));
               }

               if(!cursor.isNull(4)) {
                  info.append(", " + cursor.getString(4));
               }

               termDate = cursor.getString(5);
               // Each element is cast to String[], so queryTable's result must hold string arrays.
               // Element 0 becomes a bold label and element 1 its value, each pair set off by a
               // blank line.
               Iterator params = java.util.Arrays.asList(AppUtils.queryTable(AppUtils.tradeDbHelper, "SELECT label, value FROM trade_task_param WHERE task_id=" + Integer.toString(this.taskId))).iterator();

               while(params.hasNext()) {
                  String[] param = (String[])params.next();
                  info.append("\r\n\r\n<b>" + param[0] + "</b>: " + param[1]);
               }
            }
         } catch (Exception exception) {
            // The error text gets a fixed prefix and nothing is rethrown, so the details dialog
            // below still opens.
            String message = "\u041E\u0448.TasksList: " + exception.getLocalizedMessage();
            Context ctx = this.context;

             gps_timer.logAsync(message, 0);
         }

         // The cursor is closed after the try rather than in finally, and only when one was
         // obtained and is still open.
         if(cursor != null && !cursor.isClosed()) {
            cursor.close();
         }

         if(prefs_trade.isLoadPlan(this.context)) {
            // The title is the task string followed by the date-only deadline from column 5, in
            // day.month.year form.
            task_main.showTaskDialog(this.owner.activity, info.toString(), new StringBuilder(String.valueOf(this.context.getString(R.string.task))).append(" ").append(termDate).toString());
            return;
         }

         AppUtils.showMessages(new String[] { info.toString() }, new StringBuilder(String.valueOf(this.context.getString(R.string.task))).append(" ").append(termDate).toString(), this.context);
         return;
      }

      // Remaining items are identified by comparing their text to string resources; a label
      // matching none of them does nothing.
      if(this.menuItems.get(which).equals(this.context.getString(R.string.form))) {
         Intent intent1 = new Intent(this.context, survey_question.class);
         // The survey screen receives both the form id and the task id as extras.
         intent1.putExtra("form_id", this.formId);
         intent1.putExtra("task_id", this.taskId);
         this.context.startActivity(intent1);
         return;
      }

      if(this.menuItems.get(which).equals(this.context.getString(R.string.photo_create))) {
         // With camera interface 0, this only records the task id and a new media URI on the
         // activity. Any other value clears theTaskId and opens the photo screen.
         if(prefs_trade.getCameraInterface(this.context) == 0) {
            this.owner.activity.theTaskId = this.taskId;
            this.owner.activity.mediaUri = AppUtils.takePhoto(this.owner.activity);
            return;
         }

         this.owner.activity.theTaskId = 0;
         Intent intent2 = new Intent(this.owner.activity.getApplicationContext(), photo.class);
         task_main taskMain = this.owner.activity;
         // Extras are added only when exactly two columns come back; a null or other-length result
         // opens the photo screen without them.
         String[] row = AppUtils.queryRow(AppUtils.tradeDbHelper, "SELECT tt_code, good_id FROM trade_task WHERE task_id=" + Integer.toString(this.taskId) + " LIMIT 1");
         if(row != null && row.length == 2) {
            intent2.putExtra("tt_cod", row[0]);
            intent2.putExtra("goods_guid", row[1]);
            intent2.putExtra("task_id", this.taskId);
         }

         this.owner.activity.startActivity(intent2);
         return;
      }

      if(this.menuItems.get(which).equals(this.context.getString(R.string.mark_completed))) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
         builder.setTitle(this.context.getString(R.string.task_result));
         LinearLayout linearLayout = new LinearLayout(this.context);
         // Orientation 1 is vertical and gravity 51 is top|left, so the four-line box fills from
         // its top corner.
         linearLayout.setOrientation(1);
         linearLayout.setPadding(15, 5, 15, 5);
         EditText editText = new EditText(this.context);
         editText.setLines(4);
         editText.setGravity(51);
         linearLayout.addView(editText);
         builder.setView(linearLayout);
         // Only the yes button stores a result; the no button has a null listener and just closes
         // the dialog.
         builder.setPositiveButton(android.R.string.yes, new TaskResultClickListener(this, editText, this.context, this.taskId));
         builder.setNegativeButton(android.R.string.no, null);
         builder.show();
      }

   }
}
