/*
 * Confirm answer to the question PhotoDocClickListener shows for codes containing 911. It resolves
 * the photo URI to a path and runs the PhotoSaveTask that PhotoDocClickListener created, passing
 * the path, the document code, null and the comment.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvetec.sync.PhotoSaveTask;

final class PhotoConfirmListener implements DialogInterface.OnClickListener {
   final PhotoDocClickListener parentListener;
   private final PhotoSaveTask uploadTask;
   private final Uri uri;
   private final Context context;
   private final String docType;
   private final String comment;

   PhotoConfirmListener(PhotoDocClickListener parentListener, PhotoSaveTask uploadTask, Uri uri, Context context, String docType, String comment) {
      this.parentListener = parentListener;
      this.uploadTask = uploadTask;
      this.uri = uri;
      this.context = context;
      this.docType = docType;
      this.comment = comment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String resolvedPath = AppUtils.getPhotoPath(this.uri, (Activity)this.context);
      // The task is created once per selection, and an AsyncTask can execute only once, so a
      // second click on this same instance would throw IllegalStateException.
      this.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resolvedPath, this.docType, null, this.comment);
   }
}
