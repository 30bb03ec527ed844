/*
 * Handles the confirm button of a log-file dialog. It builds a size note for the file and clears
 * pending state through AppUtils.clearPending. It then acts on whichever of three radio buttons is
 * checked: mail the file as an attachment, queue it in the mail cache, or just report it as saved.
 * Finally it shows one summary message.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import java.io.File;

final class LogFileDialogListener implements DialogInterface.OnClickListener {
   private final String filePath;
   private final Context context;
   private final RadioButton sendToAppRadio;
   private final RadioButton addToMailRadio;
   private final RadioButton saveOnlyRadio;

   LogFileDialogListener(String filePath, Context context, RadioButton sendToAppRadio, RadioButton addToMailRadio, RadioButton saveOnlyRadio) {
      this.filePath = filePath;
      this.context = context;
      this.sendToAppRadio = sendToAppRadio;
      this.addToMailRadio = addToMailRadio;
      this.saveOnlyRadio = saveOnlyRadio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Default note, used when the path is missing or is a directory.
      String message = "\n[0 Kb]";
      File logFile = new File(this.filePath);
      if(logFile.exists() && !logFile.isDirectory()) {
         long fileLength = logFile.length();
         StringBuilder sizeBuilder = new StringBuilder("\n[");
         // Size is whole kilobytes by integer division: a 2560-byte file shows [2 Kb], and
         // anything under 1024 bytes shows [0 Kb].
         message = sizeBuilder.append(Integer.toString((int)(fileLength / 1024L))).append(" Kb]").toString();
      }

     AppUtils.clearPending(this.context);
      // The three checks are separate ifs; each checked button puts its label and the path in
      // front of the message built so far.
      if(this.sendToAppRadio.isChecked()) {
         String[] fileList = new String[] { this.filePath };

         AppUtils.sendMail(this.context, new String[] { "logs@vendor.example" }, "LOG from " + gps_service.lastStatus, "LOG from " + gps_service.lastStatus, fileList);
         message = new StringBuilder(String.valueOf(this.context.getString(R.string.file_send_to_application))).append(": ").append(this.filePath).append(message).toString();
      }

      if(this.addToMailRadio.isChecked()) {

         AppUtils.addMailToCache("logs@vendor.example", "LOG from " + gps_service.lastStatus, "LOG from " + gps_service.lastStatus, this.filePath);
         message = new StringBuilder(String.valueOf(this.context.getString(R.string.file_add_to_mail_cache))).append(": ").append(this.filePath).append(message).toString();
      }

      if(this.saveOnlyRadio.isChecked()) {
         message = new StringBuilder(String.valueOf(this.context.getString(R.string.file_saved))).append(": ").append(this.filePath).append(message).toString();
      }

      // With no button checked, the message is only the size note.
      AppUtils.showMessage(message, (String)null, this.context);
   }
}
