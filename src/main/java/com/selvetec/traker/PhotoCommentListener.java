/*
 * On confirm, reads the comment field and strips surrounding spaces and single quotes. It then
 * starts a PhotoSaveTask on the thread pool with the resolved photo path, the entered comment
 * (null when empty), the stored doc type, the stored comment and the task id.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;

import com.selvetec.sync.PhotoSaveTask;

final class PhotoCommentListener implements DialogInterface.OnClickListener {
   private final EditText commentInput;
   private final Context context;
   private final Uri uri;
   private final String docType;
   private final String comment;
   private final Integer taskId;

   PhotoCommentListener(EditText commentInput, Context context, Uri uri, String docType, String comment, Integer taskId) {
      this.commentInput = commentInput;
      this.context = context;
      this.uri = uri;
      this.docType = docType;
      this.comment = comment;
      this.taskId = taskId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Quotes are removed after trimming, so input of only quotes, such as '', ends up empty and
      // is sent as null.
      String enteredComment = this.commentInput.getText().toString().trim().replace("'", "");
      PhotoSaveTask task = new PhotoSaveTask(this.context);

      if(enteredComment.length() > 0) {
         // getPhotoPath is handed the context cast to Activity; any other context type throws
         // ClassCastException.
         String resolvedPath = AppUtils.getPhotoPath(this.uri, (Activity)this.context);
         // Argument order is path, entered comment, doc type, stored comment, task id;
         // PhotoConfirmListener instead puts the doc code in the second slot.
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{resolvedPath, enteredComment, this.docType, this.comment, this.taskId});
      } else {
         String resolvedPath = AppUtils.getPhotoPath(this.uri, (Activity)this.context);
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{resolvedPath, null, this.docType, this.comment, this.taskId});
      }
   }
}
