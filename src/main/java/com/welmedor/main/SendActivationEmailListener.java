/*
 * Dialog button handler that opens a chooser for sending an activation e-mail to a fixed support
 * address. The message body carries the device IMEI and the app version name. It then finishes the
 * calling activity.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class SendActivationEmailListener implements DialogInterface.OnClickListener
{
	private final Context context;
	
	SendActivationEmailListener(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The context must be an Activity, since it is cast to one for finish after the chooser
	 * starts.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		String emailBody = "Активация для IMEI: " + AppUtils2.imei + " ver." + AppUtils2.getAppVersionName(context);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/xml");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Android activation");
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		context.startActivity(Intent.createChooser(intent, "Email..."));
		((Activity)context).finish();
	}
}
