/*
 * Whichever button is pressed, saves the stored file through AppUtils.saveVideo, labelled with the
 * localized video string.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class VideoCancelListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final File file;

   VideoCancelListener(Context context, File file) {
      this.context = context;
      this.file = file;
   }

   @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.saveVideo(this.context, this.file, this.context.getString(R.string.video));
    }
}
