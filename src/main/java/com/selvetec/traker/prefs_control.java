package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings of the controller (etap_2 menu): monitoring server, its address when "custom" (99) is
 * chosen, login, password, protocol (SOAP / HTTP GET / HTTP POST) and refresh interval.
 */
public class prefs_control extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_control);
	}

	/** host[:port] of the monitoring server for PREFERENCES_CONTROL_SERVERS = 99. */
	public static String getControlHost(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_CONTROL_HOST", "127.0.0.1").trim();
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getControlHost: " + ex.getLocalizedMessage(), 0);
			return "127.0.0.1";
		}
	}
}
