package com.selvetec.traker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * SMS of the tracker: sendSms sends a text (SOS) and has SmsSentReceiver and SmsDeliveryReceiver
 * log the results; as a receiver of incoming SMS it logs the sender.
 */
public class sms_receiver extends BroadcastReceiver {
	static final String SENT = "com.selvetec.traker.SMS_SENT";
	static final String DELIVERED = "com.selvetec.traker.SMS_DELIVERED";

	private static BroadcastReceiver sentReceiver = null;
	private static BroadcastReceiver deliveryReceiver = null;

	/** Sends text to phone; the send and delivery results are logged by SmsSentReceiver / SmsDeliveryReceiver. */
	public static void sendSms(String phone, String text, Context context) {
		Context app = context.getApplicationContext();
		synchronized (sms_receiver.class) {
			if (sentReceiver == null) {
				sentReceiver = new SmsSentReceiver();
				deliveryReceiver = new SmsDeliveryReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					app.registerReceiver(sentReceiver, new IntentFilter(SENT), Context.RECEIVER_EXPORTED);
					app.registerReceiver(deliveryReceiver, new IntentFilter(DELIVERED), Context.RECEIVER_EXPORTED);
				} else {
					app.registerReceiver(sentReceiver, new IntentFilter(SENT));
					app.registerReceiver(deliveryReceiver, new IntentFilter(DELIVERED));
				}
			}
		}
		PendingIntent sentPI = PendingIntent.getBroadcast(app, 0, new Intent(SENT).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(app, 0, new Intent(DELIVERED).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		SmsManager sms = Build.VERSION.SDK_INT >= 31 ? app.getSystemService(SmsManager.class) : SmsManager.getDefault();
		if (text.length() <= 70) {
			sms.sendTextMessage(phone, null, text, sentPI, deliveredPI);
			return;
		}
		// longer texts go as a multipart message of 67-character parts (fits UCS-2 parts)
		ArrayList<String> parts = new ArrayList<String>();
		ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> delivered = new ArrayList<PendingIntent>();
		for (int i = 0; i < text.length(); i += 67) {
			parts.add(text.substring(i, Math.min(text.length(), i + 67)));
			sent.add(sentPI);
			delivered.add(deliveredPI);
		}
		sms.sendMultipartTextMessage(phone, null, parts, sent, delivered);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			if (pdus == null)
				return;
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
				gps_timer.logAsync("[SMS] Принято от " + message.getOriginatingAddress(), 0);
			}
		} catch (Exception e) {
			gps_timer.logAsync("[SMS] Ош.приема: " + e.getLocalizedMessage(), 0);
		}
	}
}
