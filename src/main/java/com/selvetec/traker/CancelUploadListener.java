/*
 * When a dialog is cancelled, resolves the stored URI to a file path through AppUtils.getPhotoPath
 * and starts a PhotoSaveTask on the shared thread pool with that path and the stored comment,
 * leaving the second and third task arguments null.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvetec.sync.PhotoSaveTask;

final class CancelUploadListener implements DialogInterface.OnCancelListener {
   private final Context context;
   private final Uri uri;
   private final String comment;

   CancelUploadListener(Context context, Uri uri, String comment) {
      this.context = context;
      this.uri = uri;
      this.comment = comment;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      PhotoSaveTask task = new PhotoSaveTask(this.context);
      // The cast requires the constructor's context to be an Activity; any other Context throws
      // ClassCastException here.
      String resolvedPath = AppUtils.getPhotoPath(this.uri, (Activity)this.context);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{resolvedPath, null, null, this.comment});
   }
}
