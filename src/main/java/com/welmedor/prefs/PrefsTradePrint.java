/*
 * Shows the printing preferences from the prefs_print XML, and offers static readers that other
 * screens call to get printer settings from the default shared preferences. The address, charset
 * and port readers return the stored strings, or built-in defaults when a key is unset. The
 * receipt-type and opty-check readers catch any failure, log it in the background and fall back to
 * 0 or false.
 */
package com.welmedor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selvetec.traker.R;
import com.welmedor.main.AppUtils2;

@SuppressWarnings("deprecation")
public class PrefsTradePrint extends PreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_print);
	}

	public static String getPrinterIp(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String value = prefs.getString("PRINTER_IP", "192.168.2.1");
		return value;
	}

	public static String getPrinterCharset(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String value = prefs.getString("PRINTER_CHARSET", "CP1251");
		return value;
	}

	/**
	 * The port is kept as a string; DeviceListActivity joins it with the address as "ip:port", and
	 * SocketConnectTask parses it later.
	 */
	public static String getPrinterPort(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String value = prefs.getString("PRINTER_PORT", "9100");
		return value;
	}

	/**
	 * A stored value that is not an integer, such as "abc", makes parseInt throw, so type is still
	 * 0 when it is returned after logging.
	 */
	public static int getReceiptType(final Context context) {
		int type = 0;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String value = prefs.getString("RECEIPT_TYPE", "0");
			type = Integer.parseInt(value);
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getReceiptType: " + e.getLocalizedMessage(), context);
		}
		return type;
	}

	public static boolean getOptyCheck(final Context context) {
		boolean res = false;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			res = prefs.getBoolean("OPTY_CHECK", false);
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getOptyCheck: " + e.getLocalizedMessage(), context);
		}
		return res;
	}
}
