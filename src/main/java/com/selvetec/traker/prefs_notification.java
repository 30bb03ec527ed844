package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Text notification scheme: which events raise a text notification (opened from the main
 * settings when PREFERENCES_TEXT_NOTIFICATION is switched on).
 */
public class prefs_notification extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			addPreferencesFromResource(R.xml.prefs_notification);
		}catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
		}
	}

	private static boolean getFlag(Context context, String key) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
		} catch(Throwable ex) {
			gps_timer.logAsync("Ошибка "+key+": "+ex.getLocalizedMessage(), 0);
			return true;
		}
	}

	/** notify about errors of sending to the tracking server */
	public static boolean sendErrorEnabled(Context context) {
		return getFlag(context, "NOTIFICATION_SEND_ERROR");
	}

	/** notify about a wrong device clock */
	public static boolean isNotificationWrongTime(Context context) {
		return getFlag(context, "NOTIFICATION_WRONG_TIME");
	}

	/** notify about a lost internet connection */
	public static boolean isNotificationNoInet(Context context) {
		return getFlag(context, "NOTIFICATION_NO_INET");
	}

	/** notify about a new message */
	public static boolean isNotificationNewMessage(Context context) {
		return getFlag(context, "NOTIFICATION_NEW_MESSAGE");
	}

	/** notify about a new task */
	public static boolean isNotificationNewTask(Context context) {
		return getFlag(context, "NOTIFICATION_NEW_TASK");
	}
}
