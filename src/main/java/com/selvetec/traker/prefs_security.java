package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Security settings: the settings password (PREFERENCES_PASSWORD) and the SMS command password
 * (SMS_PASSWORD), both stored as hashes by their listeners, and the switch that disables "exit" in
 * home's menu.
 */
public class prefs_security extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			addPreferencesFromResource(R.xml.prefs_security);
		}catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
			return;
		}
		Preference pref = getPreferenceScreen().findPreference("PREFERENCES_PASSWORD");
		pref.setOnPreferenceChangeListener(new PreferencesPasswordListener(this));
		pref = getPreferenceScreen().findPreference("SMS_PASSWORD");
		pref.setOnPreferenceChangeListener(new SmsPasswordListener(this));
	}

	/** The hash of the settings password; empty when none is set. */
	public static String getPreferencesPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_PASSWORD", "");
	}

	public static boolean isDisableExit(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_DISABLE_EXIT", false);
	}
}
