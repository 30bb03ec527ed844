/*
 * Sends an SOS text by SMS to every number in the phone-list preference, when that list is
 * non-empty and SMS is enabled, and logs each message through gps_service.sendLog. The text is a
 * map link to the current position when one is known; otherwise it is a fixed SOS prefix plus
 * gps_service.lastStatus. The address is appended when one exists.
 */
package com.selvetec.traker;

import android.content.Context;

final class SosSmsRunnable implements Runnable {
   private final Context context;

   SosSmsRunnable(Context context) {
      this.context = context;
   }

   @Override
   public final void run() {
      try{
         if (!"".equals(prefs.getPhoneList(this.context)) && prefs.getEnableSms(this.context)) {
            String coords = "SOS from " + gps_service.lastStatus;
            String address = AppUtils.getLocationText(this.context, 1);
            String position = AppUtils.getLocationText(this.context, 0);
            // A result longer than one character counts as known; an empty or one-character result
            // keeps the previous text.
            if (position.length() > 1)
               coords = "http://maps.google.com/maps?q=" + position;

            if (address.length() > 1)
               coords += " " + address;

            // A list without commas is a single number, sent with this context. Otherwise each
            // comma-separated piece is trimmed and sent with gps_service.appContext, so "a, b"
            // sends twice, to a and b.
            if (!prefs.getPhoneList(this.context).contains(",")) {
               sms_receiver.sendSms(prefs.getPhoneList(this.context).trim(), coords, this.context);
               gps_service.sendLog("[SMS text] " + coords, 2166);
               return;
            }

            String[] phoneListParts = prefs.getPhoneList(this.context).split(",");
            String[] phones = phoneListParts;
            int count = phoneListParts.length;

            // A doubled comma, as in "a,,b", yields an empty piece that is still passed to
            // sendSms.
            for (int index = 0; index < count; ++index) {
               String phoneFragment = phones[index];
               sms_receiver.sendSms(phoneFragment.trim(), coords, gps_service.appContext);
               gps_service.sendLog("[SMS text] " + coords, 2167);
            }
         }

      } catch (Exception e) {
         // Any failure, including one partway through the list, is logged with a fixed prefix;
         // numbers not yet reached get no message.
         gps_service.sendLog("\u041e\u0448.SMS \u0421\u041e\u0421: " + e.getLocalizedMessage(), 165);
      }
   }
}
