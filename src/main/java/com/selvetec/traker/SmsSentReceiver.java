/*
 * Logs the send result of an outgoing SMS through gps_timer.logAsync, choosing a text and numeric
 * code from the result code set for the broadcast.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSentReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context paramContext, final Intent paramIntent)
	{
		// Success and the four SmsManager errors each map to one code from 2156 to 2160; any other
		// result code falls through the switch and nothing is logged.
		switch (this.getResultCode())
		{
		case Activity.RESULT_OK:
			gps_timer.logAsync("[SMS] Сообщение послано", 2157);
			break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			gps_timer.logAsync("[SMS] Generic failure", 2158);
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			gps_timer.logAsync("[SMS] Radio off", 2160);
			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			gps_timer.logAsync("[SMS] Null PDU", 2159);
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			gps_timer.logAsync("[SMS] No service", 2156);
			break;
		}
	}
}
