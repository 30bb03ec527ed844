/*
 * Extracts one image from a zip archive into a welmedor folder under AppUtils2.storagePath on a
 * background thread, then opens the extracted file in an image viewer. On API 29 and later,
 * storagePath is first replaced with the app's external files directory. The extraction target and
 * the viewer path both read that shared field, so they point at the same folder. Failures come
 * back as a message that is logged and, with showProgress, shown in a dialog.
 */
package com.welmedor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;

import java.io.File;

public final class UnzipPhotosTask extends AsyncTask {
   public Context context = null;
   /**
    * Archive path passed to the constructor; checked for existence before unzipping.
    */
   private File zipFile;
   /**
    * File name of the entry to extract and later open.
    */
   private String imageName;
   public boolean showProgress = true;
   private ProgressDialog progressDialog;

   public UnzipPhotosTask(Context context, String fullName, String imageName) {
      super();
      this.context = context;
      this.zipFile = new File(fullName);
      this.imageName = imageName;
   }

   /**
    * Returns null on success; a missing archive, a false result from unzipFile or any exception
    * yields a message instead, and exceptions are also logged.
    */
   private String unzipArchive() {
      String error = null;

      try {
         if(!this.zipFile.exists()) {
            error = "GoodsPhotosFromCDB.zip недоступен!";
         } else {
            File targetDir;
            // Overwrites the shared storagePath, which onPostExecute reads again to find the
            // image.
            if(Build.VERSION.SDK_INT >= 29) {
               AppUtils2.storagePath = this.context.getExternalFilesDir(null).getAbsolutePath();
            }

            targetDir = new File((new StringBuilder(String.valueOf(AppUtils2.storagePath))).append("/welmedor").toString());
            if(!targetDir.exists()) {
               targetDir.mkdirs();
            }

            // The destination passed ends with a slash.
            if(!AppUtils2.unzipFile(this.context, this.zipFile.getAbsolutePath(), (new StringBuilder(String.valueOf(targetDir.getAbsolutePath()))).append("/").toString(), this.imageName)) {
               error = "Ошибка распаковки!";
            }
         }
      } catch (Exception e) {
         AppUtils2.sendLogInBackground((new StringBuilder("Ош.AsyncPictureFromZip: ")).append(e.getLocalizedMessage()).toString(), this.context);
         error = "Ошибка распаковки!";
      }

      return error;
   }

   protected final Object doInBackground(Object ... params) {
      return this.unzipArchive();
   }

   protected final void onPostExecute(Object result) {
      String error = (String)result;
      super.onPostExecute(error);

      try {
         if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
         }
      } catch (Exception e) {
         ;
      }

      if(error != null) {
         // A "!" is appended for both the log and the dialog; without showProgress, only the log
         // entry is made.
         AppUtils2.sendLogInBackground((new StringBuilder(String.valueOf(error))).append("!").toString(), this.context);
         if(this.showProgress) {
            AppUtils2.showInfoDialog((new StringBuilder(String.valueOf(error))).append("!").toString(), (String)null, this.context);
            return;
         }
      } else {
         if(Build.VERSION.SDK_INT >= 24) {
            // Allows passing a file:// Uri to the image viewer
            try {
               // Called through reflection because the method is not public API; any failure is
               // ignored and the intent is sent anyway.
               StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke((Object)null);
            } catch (Exception e) {
               ;
            }
         }

         Intent intent = new Intent();
         intent.setAction("android.intent.action.VIEW");
         // Path built the same way as the extraction target, so it must match the name the archive
         // entry was written under.
         intent.setDataAndType(Uri.fromFile(new File((new StringBuilder(String.valueOf(AppUtils2.storagePath))).append("/welmedor/").append(this.imageName).toString())), "image/jpeg");
         this.context.startActivity(intent);
      }

   }

   /**
    * The dialog uses the task's context and can be dismissed by the user.
    */
   protected final void onPreExecute() {
      super.onPreExecute();
      if(this.showProgress) {
         this.progressDialog = new ProgressDialog(this.context);
         this.progressDialog.setProgressStyle(0);
         this.progressDialog.setMessage(this.context.getString(StringIds2.loadingMessage));
         this.progressDialog.setCancelable(true);
         this.progressDialog.show();
      }

   }
}
