/*
 * Turns a chosen item of a document-type list into a document code, then saves the photo. The code
 * comes from one of several resource arrays, chosen by loan mode and home.serverIndex. In seller
 * mode it comes instead from PillUtils, looked up by the item's display name. Codes containing 911
 * first ask for confirmation: PhotoConfirmListener saves under that code, while PhotoLoanListener
 * goes to AppUtils.showPhotoComment. All other codes start a PhotoSaveTask at once.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvetec.seller.PillUtils;
import com.selvetec.sync.PhotoSaveTask;

final class PhotoDocClickListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final boolean loanMode;
   private final boolean sellerMode;
   private final String[] docNames;
   private final Uri uri;
   private final String comment;
   private final String comment2;
   private final Integer taskId;

   PhotoDocClickListener(Context context, boolean loanMode, boolean sellerMode, String[] docNames, Uri uri, String comment, String comment2, Integer taskId) {
      this.context = context;
      this.loanMode = loanMode;
      this.sellerMode = sellerMode;
      this.docNames = docNames;
      this.uri = uri;
      this.comment = comment;
      this.comment2 = comment2;
      this.taskId = taskId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String[] docTypes = this.context.getResources().getStringArray(R.array.photo_doc_values);
      // Later assignments win. With serverIndex 37 or 41, that server's array is used even in loan
      // mode; for example, loanMode true with serverIndex 41 gives the newstyle values.
      String[] selectedDocTypes = this.loanMode ? this.context.getResources().getStringArray(R.array.photo_loan_values) : docTypes;
      selectedDocTypes = home.serverIndex == 37 ? this.context.getResources().getStringArray(R.array.photo_diamant_values) : selectedDocTypes;
      selectedDocTypes = home.serverIndex == 41 ? this.context.getResources().getStringArray(R.array.photo_doc_types_newstyle_values) : selectedDocTypes;
      // which indexes both this array and docNames, so they must list items in the same order and
      // the array must be at least as long.
      String docCode = selectedDocTypes[which];

      if(this.sellerMode) {
         // The array lookup above still runs in seller mode, so which must be a valid index into
         // that array here too.
         docCode = PillUtils.getPhotoCodeByDesc(this.context, this.docNames[which]);
      }

      PhotoSaveTask saveTask = new PhotoSaveTask(this.context);

      // Matching is by substring, so any code with 911 anywhere in it goes through the
      // confirmation.
      if(docCode.contains("911")) {
         String photoTitle = this.context.getString(R.string.photo);
         // Builds the question as the photo string, then the item name in guillemets, then a
         // question mark.
         String question = new StringBuilder(String.valueOf(photoTitle)).append(" \u00ab").append(this.docNames[which]).append("\u00bb?").toString();
         PhotoConfirmListener confirmListener = new PhotoConfirmListener(this, saveTask, this.uri, this.context, docCode, this.comment);
         PhotoLoanListener loanListener = new PhotoLoanListener(this, this.context, this.uri, this.comment, this.comment2, this.taskId);
         AppUtils.showConfirmDialog(this.context, question, confirmListener, loanListener, 0);
      } else {
         String resolvedPath = AppUtils.getPhotoPath(this.uri, (Activity)this.context);
         // Arguments are path, document code, null and comment, the same layout
         // PhotoConfirmListener uses.
         saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resolvedPath, docCode, null, this.comment);
      }
   }
}
