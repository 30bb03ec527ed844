package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings of the debt-collection agent (ukrborg): what to do when GPS is off
 * (0 = nothing, 1 = remind, 2 = remind and close the agent screen).
 */
public class prefs_agent_ub extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			addPreferencesFromResource(R.xml.prefs_agent_ub);
		}catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
		}
	}

	public static long getUbNotifyOffGps(Context context) {
		long iResult=0;
		try {
			iResult=Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("UB_NOTIFY_OFFGPS", "0"));
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getUbNotifyOffGps "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
}
