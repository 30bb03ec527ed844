package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Bank (ab) SOAP endpoints and their credentials: Delivery, EA, IP and Loan services, used by
 * sync.SoapUploadTask, PhotoUploadTask and StatusDocumentsTask.
 */
public class prefs_ab extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			addPreferencesFromResource(R.xml.prefs_ab);
		}catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
		}
	}

	private static String getValue(Context context, String key) {
		return getValue(context, key, "");
	}

	// Reads a trimmed string setting; a failure is logged and gives the default.
	private static String getValue(Context context, String key, String defaultValue) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue).trim();
		} catch(Throwable ex) {
			gps_timer.logAsync("Ошибка "+key+": "+ex.getLocalizedMessage(), 0);
			return defaultValue;
		}
	}

	public static String getDeliveryEndpoint(Context context) {
		return getValue(context, "AB_DELIVERY_ENDPOINT", "http://127.0.0.1:8080/ab/delivery");
	}

	public static String getDeliveryUser(Context context) {
		return getValue(context, "AB_DELIVERY_USER");
	}

	public static String getDeliveryPassword(Context context) {
		return getValue(context, "AB_DELIVERY_PASSWORD");
	}

	public static String getEaEndpoint(Context context) {
		return getValue(context, "AB_EA_ENDPOINT", "http://127.0.0.1:8080/ab/ea");
	}

	public static String getEaUser(Context context) {
		return getValue(context, "AB_EA_USER");
	}

	public static String getEaPassword(Context context) {
		return getValue(context, "AB_EA_PASSWORD");
	}

	public static String getIpEndpoint(Context context) {
		return getValue(context, "AB_IP_ENDPOINT", "http://127.0.0.1:8080/ab/ip");
	}

	public static String getIpUser(Context context) {
		return getValue(context, "AB_IP_USER");
	}

	public static String getIpPassword(Context context) {
		return getValue(context, "AB_IP_PASSWORD");
	}

	public static String getLoanEndpoint(Context context) {
		return getValue(context, "AB_LOAN_ENDPOINT", "http://127.0.0.1:8080/ab/loan");
	}

	public static String getLoanUser(Context context) {
		return getValue(context, "AB_LOAN_USER");
	}

	public static String getLoanPassword(Context context) {
		return getValue(context, "AB_LOAN_PASSWORD");
	}
}
