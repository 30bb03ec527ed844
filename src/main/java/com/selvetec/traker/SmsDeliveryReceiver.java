/*
 * Logs the outcome of an SMS delivery report through gps_timer.logAsync, picking the text and code
 * from the broadcast result: 2161 for RESULT_OK, 2162 for RESULT_CANCELED, nothing for other
 * codes.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsDeliveryReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context paramContext, final Intent paramIntent)
	{
		switch (this.getResultCode())
		{
		case Activity.RESULT_OK:
			gps_timer.logAsync("[SMS] Доставлено!", 2161);
			break;

		case Activity.RESULT_CANCELED:
			gps_timer.logAsync("[SMS] Не доставлено!", 2162);
			break;
		}
	}
}
