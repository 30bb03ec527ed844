/*
 * Shows the barcode-scanner preferences from prefs_barscan, and provides static readers for
 * scanner type, barcode length and two search flags from the default shared preferences. Each
 * reader wraps its lookup in a catch of Throwable and logs the message in the background with the
 * context. It then returns its starting value: 0 for scanner type, 4 for length, and false for the
 * flags.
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
public class PrefsTradeScan extends PreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_barscan);
	}

	public static int getScannerType(final Context context) {
		int scannerType = 0;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String value = prefs.getString("SCAN_TYPE", "0");
			// Trimming lets a stored value like " 2 " parse as 2, so only non-numeric text reaches
			// the catch.
			scannerType = Integer.parseInt(value.trim());
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getScannerType: " + e.getLocalizedMessage(), context);
		}
		return scannerType;
	}

	public static int getBarcodeLength(final Context context) {
		int len = 4;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The default "4" matches the starting len, so a missing key and an unreadable one
			// both give 4; for example, a stored "abc" fails parseInt and 4 is returned.
			final String value = prefs.getString("CODE_LENGTH", "4");
			len = Integer.parseInt(value.trim());
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getBarcodeLength: " + e.getLocalizedMessage(), context);
		}
		return len;
	}

	public static boolean getAutoCodeSearch(final Context context) {
		boolean res = false;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			res = prefs.getBoolean("AUTOCODE", false);
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getAutoCodeSearch: " + e.getLocalizedMessage(), context);
		}
		return res;
	}

	/**
	 * Whether a search that finds exactly one product opens it at once. Returns false when the
	 * flag is unset or cannot be read.
	 */
	public static boolean autoOpenSingleResult(final Context context) {
		boolean res = false;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			res = prefs.getBoolean("AUTO_OPEN_SINGLE", false);
		} catch (final Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка autoOpenSingleResult: " + e.getLocalizedMessage(), context);
		}
		return res;
	}
}
