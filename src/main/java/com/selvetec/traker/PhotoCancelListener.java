/*
 * When the dialog is cancelled, saves the stored file through AppUtils.saveVideo, labelled with
 * the localized video string, the same call VideoCancelListener makes on a click.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class PhotoCancelListener implements DialogInterface.OnCancelListener {
   private final Context context;
   private final File file;

   PhotoCancelListener(Context context, File file) {
      this.context = context;
      this.file = file;
   }

   @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AppUtils.saveVideo(context, file, context.getString(R.string.video));
    }
}
