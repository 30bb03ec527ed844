package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * The name is trimmed and its single quotes are removed before it reaches saveVideo, as the comment
 * of a recorded video. Nothing here checks whether it is empty.
 */
final class FileRenameClickListener implements DialogInterface.OnClickListener {
   private final EditText nameInput;
   private final Context context;
   private final File file;

   FileRenameClickListener(EditText nameInput, Context context, File file) {
      this.nameInput = nameInput;
      this.context = context;
      this.file = file;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
       String newName = this.nameInput.getText().toString().trim().replace("'", "");
       AppUtils.saveVideo(this.context, this.file, newName);
   }
}
