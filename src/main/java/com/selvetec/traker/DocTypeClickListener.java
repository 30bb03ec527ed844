/*
 * Maps the clicked item index to a value from the photo_doc_types_newstyle_values resource array
 * and passes it, with the stored file, to AppUtils.saveVideo.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class DocTypeClickListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final File file;

   DocTypeClickListener(Context context, File file) {
      this.context = context;
      this.file = file;
   }

   @Override
    public final void onClick(DialogInterface dialogInterface, int docIndex) {
        String[] docTypes = this.context.getResources().getStringArray(R.array.photo_doc_types_newstyle_values);
        // The index must lie inside the resource array; a list with more items than the array
        // throws ArrayIndexOutOfBoundsException.
        AppUtils.saveVideo(this.context, this.file, docTypes[docIndex]);
    }
}
