package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * The other answer to the "911" confirmation: passes uri, both comments and taskId to
 * AppUtils.showPhotoComment, which asks for the document type again, instead of saving with the chosen code.
 */
final class PhotoLoanListener implements DialogInterface.OnClickListener {
   final PhotoDocClickListener parentListener;
   private final Context context;
   private final Uri uri;
   private final String comment;
   private final String comment2;
   private final Integer taskId;

   PhotoLoanListener(PhotoDocClickListener parentListener, Context context, Uri uri, String comment, String comment2, Integer taskId) {
      this.parentListener = parentListener;
      this.context = context;
      this.uri = uri;
      this.comment = comment;
      this.comment2 = comment2;
      this.taskId = taskId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppUtils.showPhotoComment(this.context, this.uri, this.comment, this.comment2, this.taskId);
   }
}
