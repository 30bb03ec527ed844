/*
 * Downloads each URL in urls to the file at the same index in destPaths, one after another on a
 * background thread, and reports progress as two-element Integer arrays of phase and value. The
 * caller sets context, urls and destPaths before execute, and destPaths must be at least as long
 * as urls. With showProgress set, a spinner covers connecting and a horizontal bar follows the
 * bytes. The result then opens an installer for a single APK or shows a dialog; without
 * showProgress, only failures are logged. download() returns an empty string on success and a
 * message otherwise.
 */
package com.welmedor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask extends AsyncTask {
   /**
    * Spinner created in onPreExecute and shown until the first phase-0 update; stays null when
    * showProgress is false.
    */
   private ProgressDialog connectDialog;
   /**
    * Horizontal bar whose max and progress come from phase-1 and phase-2 updates.
    */
   private ProgressDialog downloadDialog;
   /**
    * When false, no dialogs are built and failures go only to the background log.
    */
   public boolean showProgress = true;
   public Context context = null;
   public String[] urls = new String[0];
   public String[] destPaths = new String[0];

   /**
    * Any exception stops the loop, so later URLs are skipped while files already written stay on
    * disk.
    */
   private String download() {
      try {
         if(!AppUtils2.isExternalStorageMounted()) {
            return this.context.getString(StringIds2.storageUnavailable);
         }

         for(int index = 0; index < this.urls.length; ++index) {
            AppUtils2.sendLogInBackground((new StringBuilder("Загрузка в ")).append(this.destPaths[index]).toString(), this.context);
            HttpURLConnection connection = (HttpURLConnection)(new URL(this.urls[index])).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();
            FileOutputStream output = null;
            InputStream input = null;
            int total = 0;
            try {
               // Phase 0 tells the UI thread the connection is up, which swaps the spinner for the
               // bar.
               this.publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(0)});
               output = new FileOutputStream(new File(this.destPaths[index]));
               input = connection.getInputStream();
               // This is -1 when the server sends no length; the value is passed on unchanged as
               // the bar's maximum.
               int contentLength = connection.getContentLength();
               this.publishProgress(new Integer[]{Integer.valueOf(1), Integer.valueOf(contentLength)});
               byte[] buffer = new byte[1024];

               // read returns -1 at end of stream; each chunk publishes the running total, e.g. a
               // 2500-byte body publishes 1024, 2048, 2500.
               for(int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                  output.write(buffer, 0, read);
                  total += read;
                  this.publishProgress(new Integer[]{Integer.valueOf(2), Integer.valueOf(total)});
               }
            } finally {
               // Errors closing the input are swallowed so disconnect and the output close still
               // run; a failing output close reaches the outer catch.
               try {
                  if(input != null) {
                     input.close();
                  }
               } catch (Exception closeError) {
                  ;
               }
               connection.disconnect();
               if(output != null) {
                  output.close();
               }
            }
            // Integer division: 2500 bytes logs as 2 Kb.
            AppUtils2.sendLogInBackground((new StringBuilder("Загружено ")).append(Integer.toString(total / 1024)).append(" Kb").toString(), this.context);
         }

         return "";
      } catch (Exception e) {
         // String.valueOf turns a null message into "null", so the result is never empty and never
         // reads as success.
         String error = (new StringBuilder(String.valueOf(e.getLocalizedMessage()))).append("!").toString();
         return error;
      }
   }

   /**
    * Params are ignored; all input comes from the public fields.
    */
   protected final Object doInBackground(Object ... params) {
      return this.download();
   }

   /**
    * Both dialogs are dismissed first, with errors ignored, before the result is acted on.
    */
   protected final void onPostExecute(Object result) {
      String message = (String)result;
      super.onPostExecute(message);

      try {
         if(this.connectDialog != null && this.connectDialog.isShowing()) {
            this.connectDialog.dismiss();
         }
      } catch (Exception e) {
         ;
      }

      try {
         if(this.downloadDialog != null && this.downloadDialog.isShowing()) {
            this.downloadDialog.dismiss();
         }
      } catch (Exception e) {
         ;
      }

      if(this.showProgress) {
         // download() returns the "" literal on success
         if(message == "") {
            // Only exactly one destination ending in .apk in any letter case, e.g. app.APK, opens
            // the installer; two paths or a non-APK path show the completion dialog.
            if(this.destPaths.length != 1 || !this.destPaths[0].toLowerCase().endsWith(".apk")) {
               AppUtils2.showInfoDialog(this.context.getString(StringIds2.downloadComplete), (String)null, this.context);
               return;
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(this.destPaths[0])), "application/vnd.android.package-archive");
            this.context.startActivity(intent);
            return;
         }

         AppUtils2.showInfoDialog(message, (String)null, this.context);
      } else if(message != "") {
         AppUtils2.sendLogInBackground((new StringBuilder("[$] Load: ")).append(message).toString(), this.context);
         return;
      }

   }

   /**
    * Both dialogs are made here on the UI thread and neither can be cancelled; only the spinner is
    * shown now.
    */
   protected final void onPreExecute() {
      super.onPreExecute();
      if(this.showProgress) {
         this.connectDialog = new ProgressDialog(this.context);
         this.downloadDialog = new ProgressDialog(this.context);
         // Style 0 is the spinner; style 1 below is the horizontal bar.
         this.connectDialog.setProgressStyle(0);
         this.connectDialog.setMessage(this.context.getString(StringIds2.connectingMessage));
         this.connectDialog.setCancelable(false);
         this.downloadDialog.setProgressStyle(1);
         this.downloadDialog.setMessage(this.context.getString(StringIds2.downloadingMessage));
         this.downloadDialog.setCancelable(false);
         this.connectDialog.show();
      }

   }

   // values[0]: 0 = connected, 1 = total size in values[1], 2 = bytes read in values[1]
   protected final void onProgressUpdate(Object ... values) {
      // download() always publishes an Integer[], so the varargs array arrives as that type.
      Integer[] progress = (Integer[])values;
      super.onProgressUpdate(progress);

      try {
         // This runs once per URL, so each file shows the bar again.
         if(progress[0].intValue() == 0) {
            if(this.connectDialog != null) {
               this.connectDialog.dismiss();
            }

            if(this.downloadDialog != null) {
               this.downloadDialog.show();
            }
         }

         if(progress[0].intValue() == 1 && this.downloadDialog != null) {
            this.downloadDialog.setMax(progress[1].intValue());
         }

         if(progress[0].intValue() == 2 && this.downloadDialog != null) {
            this.downloadDialog.setProgress(progress[1].intValue());
            return;
         }
      } catch (Exception e) {
         ;
      }

   }
}
