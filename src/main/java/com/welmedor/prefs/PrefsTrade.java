/*
 * Presents the main trading preferences and exposes static getters that read the same default
 * shared preferences for the rest of the app. While the screen is open it keeps dependent options
 * in step: the server type picks which connection category is shown, and the background exchange
 * mode enables its interval. The home-screen and visit-control switches exclude each other, and
 * fast photo follows visit control. Listening for changes is registered in onResume and removed in
 * onPause, where a changed exchange mode also reconfigures background exchange.
 */
package com.welmedor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.selvetec.traker.R;
import com.welmedor.main.AppUtils2;

public class PrefsTrade extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference servTypePreference;
	private PreferenceCategory ftpCategory;
	private PreferenceCategory skyCategory;
	private ListPreference exchangePreference;
	ListPreference exchangeIntervalPreference;
	private ListPreference rowHeightPreference;
	
 	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference XML must define every key looked up below, since each result is cast and
		// used without a null check.
		addPreferencesFromResource(R.xml.prefs_trade_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isLibrary =  getIntent().getBooleanExtra("is_library", false);
		CheckBoxPreference cb = (CheckBoxPreference) getPreferenceScreen().findPreference("MAIN_CHECKUPDATE");
		// In library mode the update-check option stays visible but cannot be toggled.
		if (isLibrary) {
			cb.setEnabled(false);	
		}
		servTypePreference = (ListPreference) getPreferenceScreen().findPreference("ASERV_TYPE");
		ftpCategory = (PreferenceCategory) getPreferenceScreen().findPreference("CAT_FTP");
		skyCategory = (PreferenceCategory) getPreferenceScreen().findPreference("CAT_SKY");
		servTypePreference.setOnPreferenceChangeListener(new IntPreferenceChangeListener(this));
		// The category matching the stored server type is shown from the start, before any change
		// arrives.
		showSyncCategory(getAgentServerType(this));
		

		exchangePreference = (ListPreference) getPreferenceScreen().findPreference("BGRD_EXCHANGE");
		exchangeIntervalPreference = (ListPreference) getPreferenceScreen().findPreference("BGRD_EXCHANGE_INT");
		exchangePreference.setOnPreferenceChangeListener(new EnabledPreferenceListener(this));
		// "0" is the off state of background exchange, so the interval can be edited only while
		// exchange is on.
		if (exchangePreference.getValue().equalsIgnoreCase("0")) {
			exchangeIntervalPreference.setEnabled(false);
		} else {
			exchangeIntervalPreference.setEnabled(true);

		}
		// Snapshot of the mode on entry; onPause compares against it to decide whether background
		// exchange must be set up again.
		exchangeMode = getBackgroundExchange(this);
		
		// enable/disable visit control features
		final Preference uh = (Preference) findPreference("USE_HOME");
		final Preference uvc = (Preference) findPreference("USE_VISIT_CONTROL");
		final Preference p3= (Preference) findPreference("VISIT_FAST_PHOTO");
		// Fast photo starts disabled and is enabled below only when visit control is on.
		p3.setEnabled(false);
		// Home screen and visit control exclude each other: whichever is on disables the other's
		// switch, and if neither is on both stay enabled.
		if (isUseHome(PrefsTrade.this)) {
			uvc.setEnabled(false);
		} else {
			uvc.setEnabled(true);
		}
		if (isUseVisitControl(PrefsTrade.this)) {
			uh.setEnabled(false);
			p3.setEnabled(true);
		} else {
			uh.setEnabled(true);
		}
		rowHeightPreference=(ListPreference) getPreferenceScreen().findPreference("ROW_HEIGHT");
		
		// The summary shows the readable entry of the chosen height, not its stored value;
		// onSharedPreferenceChanged keeps it current.
		rowHeightPreference.setSummary(rowHeightPreference.getEntry());
		 
	}

	/**
	 * Removes both connection categories and then adds back one, so repeated calls leave exactly
	 * one on screen. 0 shows CAT_FTP and any other value shows CAT_SKY.
	 */
	void showSyncCategory(int st) {
		getPreferenceScreen().removePreference(skyCategory);
		getPreferenceScreen().removePreference(ftpCategory);
		if (st == 0) {
			getPreferenceScreen().addPreference(ftpCategory);
		} else {
			getPreferenceScreen().addPreference(skyCategory);
		}
	}

	/**
	 * Exchange mode last applied; it stays 0 until onCreate reads the stored value.
	 */
	private int exchangeMode = 0;

	@Override
	public void onPause() {
		super.onPause();
		// Background exchange is set up again only when the mode changed while the screen was
		// open, for example from 0 to 1. A changed interval alone does not trigger it here.
		if (exchangeMode != getBackgroundExchange(PrefsTrade.this)) {
			exchangeMode = getBackgroundExchange(PrefsTrade.this);
			AppUtils2.setupBackgroundExchange(PrefsTrade.this);
		}
		// Pairs with the registration in onResume, so no change callbacks arrive while the screen
		// is paused.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Default shared preferences, assigned in onCreate before onResume registers this listener on
	 * them.
	 */
	private SharedPreferences prefs;

	@Override
	public void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		boolean refresh = false;
		if (key.equalsIgnoreCase("USE_HOME")) {
			// Committing the partner key can call this method again for that key, so the two
			// branches must stay consistent with each other.
			final SharedPreferences.Editor editor = prefs.edit();
			final Preference pref = (Preference) findPreference("USE_VISIT_CONTROL");
			// Turning home on forces the stored visit-control value off and disables its switch.
			// Turning it off only re-enables that switch.
			if (prefs.getBoolean("USE_HOME", false)) {
				pref.setEnabled(false);
				editor.putBoolean("USE_VISIT_CONTROL", false);

			} else {
				pref.setEnabled(true);
			}
			editor.commit();
			
		} else if (key.equalsIgnoreCase("USE_VISIT_CONTROL")) {
			final SharedPreferences.Editor editor = prefs.edit();
			final Preference pref = (Preference) findPreference("USE_HOME");
			CheckBoxPreference pref4=(CheckBoxPreference)findPreference("VISIT_FAST_PHOTO");
			// Turning visit control on forces home off and enables fast photo. Turning it off
			// disables fast photo and clears it, both on the checkbox and in storage.
			if (prefs.getBoolean("USE_VISIT_CONTROL", false)) {
				pref.setEnabled(false);
				editor.putBoolean("USE_HOME", false);
				pref4.setEnabled(true);
			} else {
				pref4.setEnabled(false);
				pref.setEnabled(true);
				pref4.setChecked(false);
				
				editor.putBoolean("VISIT_FAST_PHOTO", false);
				
			}
			editor.commit();
			
		} 

		// Changes to these three keys are broadcast so other screens reload; USE_HOME is not among
		// them.
		if (key.equalsIgnoreCase("USE_VISIT_CONTROL") || key.equalsIgnoreCase("FILTER_BY_PARENT")||key.equalsIgnoreCase("ROW_HEIGHT")) {
			refresh = true;
		}
		
		if (refresh) {
			AppUtils2.sendRefreshBroadcasts(getApplicationContext());
		}
		// getEntry maps the newly stored value back to its label for the summary.
		if (key.equalsIgnoreCase("ROW_HEIGHT")) {
			rowHeightPreference.setSummary(rowHeightPreference.getEntry());
		}

	}

	/**
	 * Stored as a string like the other numeric settings, so getGroupingMode parses it back.
	 * Returns the result of commit, or false after logging any failure.
	 */
	public static boolean setGroupingMode(Context context, int value) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("GROUP_MODE", Integer.toString(value));
			return editor.commit();

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка setGroupingMode: " + e.getLocalizedMessage(),context);
			return false;
		}
	}
	public static int getGroupingMode(Context context) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing or non-numeric value, for example "abc", falls back to 0 through the
			// catch.
			return Integer.parseInt(prefs.getString("GROUP_MODE", "0").trim());
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getGroupingMode: " + e.getLocalizedMessage(),context);
			return 0;
		}
	}
	public static int getBackgroundExchange(Context context) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing or unparsable value gives 0, which the settings screen treats as exchange
			// off.
			return Integer.parseInt(prefs.getString("BGRD_EXCHANGE", "0").trim());
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getEnableExcange: " + e.getLocalizedMessage(),context);
		}
		return 0;
	}
	/**
	 * In each boolean getter below, the fallback in retval equals the getBoolean default. A
	 * failure, such as a key stored with another type, therefore returns the same value as a
	 * missing key.
	 */
	public static boolean isRequireFrom1C(Context context) {
		boolean retval = false;

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("REQURE_FROM1C", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useRequreFrom1C: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	
	public static boolean isCountInHeader(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("COUNT_IN_HEADER", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка countInHeader: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	/**
	 * Row height is stored as a factor string: a missing value gives 1.0, and an unparsable one
	 * keeps the initial 1.
	 */
	public static double getRowScale(Context context) {
		double retval = 1;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Double.parseDouble(prefs.getString("ROW_HEIGHT", "1.0"));
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getRowScale: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	/**
	 * Scales a size by the row factor and rounds to the nearest integer: 40 with factor 1.25 gives
	 * 50, and with factor 0.8 gives 32.
	 */
	public static int scaleByRowHeight(Context context, int intValue ) {
		return  (int) Math.round( intValue * getRowScale(context));
	}
	
	
	public static boolean isDeleteFrom1C(Context context) {
		boolean retval = false;

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("DELETE_FROM1C", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useDeleteFrom1C: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isCreateDocPhoto(Context context) {
		boolean retval = false;

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("CREATE_DOC_PHOTO", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка allowCreateDocPhoto: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isCreateDocPhotoComment(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("CREATE_DOC_PHOTO_COMMENT", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка allowCreateDocPhotoComment: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	/**
	 * This flag, like debt in order, alternative search and filter by parent, defaults to true;
	 * the other flags default to false.
	 */
	public static boolean isBackInOrder(Context context) {
		boolean retval = true;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("BACK_IN_ORDER", true);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка backInOrder: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isDebtInOrder(Context context) {
		boolean retval = true;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("DEBT_IN_ORDER", true);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка debtInOrder: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isSkipGoodInfo(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("SKIP_GOOD_INFO", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка skipGoodInfo: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isUseHome(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("USE_HOME", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useHomeScreen: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isModeWithoutGroup(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("MODE_WITHOUT_GROUP", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка modeWithoutGroup: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isUseVisitControl(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("USE_VISIT_CONTROL", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useVisitControl: " + e.getLocalizedMessage(),context);
		}
		return retval;
	} 
	
	public static boolean isAltSearch(Context context) {
		boolean retval = true;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("ALT_SEARCH", true);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useAlternativeSearch: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isAltWifiSetting(Context context ) {
		boolean retval = false;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("ALT_WIFI_SETTING", false);

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useAltSettingForWifi: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isFilterByParent(Context context) {
		boolean retval = true;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("FILTER_BY_PARENT", true);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useFilterByParent: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static boolean isVisitFastPhoto(Context context) {
		boolean retval = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("VISIT_FAST_PHOTO", false);
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка useVisitFastPhoto: " + e.getLocalizedMessage(),context);
		}
		return retval;
	} 
	
	public static boolean isPhotoGallery(Context context) {
	boolean retval = false;
	try {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		retval = prefs.getBoolean("PHOTO_GALLERY", false);
	} catch (Throwable e) {
		AppUtils2.sendLogInBackground("Ошибка usePhotoGallery: " + e.getLocalizedMessage(),context);
	}
	return retval;
}
	
	
	public static boolean isCheckUpdate(Context context) {
		boolean retval = false;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("MAIN_CHECKUPDATE", false);

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getTextNotification: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}

	/**
	 * Returns 0 when no port is saved or the saved text is not a number.
	 */
	public static int getWifiPort(Context context) {
		int retval = 0;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("WIFI_PORT", "0").trim());

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getWiFiPort: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	
	/**
	 * Returns an empty string when no host was saved.
	 */
	public static String getWifiHost(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("WIFI_HOST", "");
		
	}
	
	
	/**
	 * In showSyncCategory, 0 selects the FTP settings and any other value selects the SKY_
	 * settings. Bad input falls back to 0.
	 */
	public static int getAgentServerType(Context context) {
		int retval = 0;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("ASERV_TYPE", "0").trim());

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getAgentServerType: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	
	/**
	 * Each FTP getter returns its built-in default when nothing is saved; only the port is parsed,
	 * and it falls back to 21 on bad input.
	 */
	public static String getFtpHost(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("FTP_HOST", "ftp.example");
		
	}
	public static int getFtpPort(Context context) {
		int retval = 21;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("FTP_PORT", "21").trim());

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getFtpPort: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static String getFtpUser(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("FTP_USER", "ftpuser");
	}
	public static String getFtpPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("FTP_PASSWORD", "FTP_PASSWORD_PLACEHOLDER");
	}
	public static String getFtpFolder(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("FTP_FOLDER", "");
	}
	
	
	public static String getSkyHost(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("SKY_HOST", "203.0.113.10");
		
	}
	/**
	 * The port defaults to 5557 both when unset and when the saved text cannot be parsed.
	 */
	public static int getSkyPort(Context context) {
		int retval = 5557;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("SKY_PORT", "5557").trim());

		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getSkyPort: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	public static String getSkyFolder(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("SKY_FOLDER", "");
	}
	
	/**
	 * 600000 is returned both when no interval is saved and when parsing fails.
	 */
	public static long getExchangeInterval(Context context) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return Long.parseLong(prefs.getString("BGRD_EXCHANGE_INT", "600000").trim());
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getExcangeInterval: " + e.getLocalizedMessage(),context);
		}
		return 600000;
	}
	/**
	 * Search priority is read as an integer string and falls back to 0 on missing or bad input.
	 */
	public static int getSearchPriority(Context context) {
		int retval = 0;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("SEARCH_PRIORITY", "0").trim());
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getSearchPriority: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	/**
	 * Servers asked by AppUtils2.getNistTime, checkForUpdate, fetchLicenseFromUrl and the update
	 * download: each address comes from a setting, so it can point at any host; the defaults are
	 * the addresses the program always used.
	 */
	public static String[] getTimeServers(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The list is split on commas and spaces around them are dropped, so "a , b,c" gives a, b
		// and c.
		return prefs.getString("TIME_SERVERS", "time-b-g.nist.gov,time-a-wwv.nist.gov,129.6.15.28,129.6.15.30").trim().split("\\s*,\\s*");
	}
	/**
	 * The port falls back to 13 when unset or unparsable.
	 */
	public static int getTimePort(Context context) {
		int retval = 13;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = Integer.parseInt(prefs.getString("TIME_PORT", "13").trim());
		} catch (Throwable e) {
			AppUtils2.sendLogInBackground("Ошибка getTimePort: " + e.getLocalizedMessage(),context);
		}
		return retval;
	}
	/**
	 * Each URL getter returns its built-in address when no value is saved under its key.
	 */
	public static String getTimeUrl(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("TIME_URL", "http://time.example/nist.php");
	}
	public static String getUpdateCheckUrl(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("UPDATE_CHECK_URL", "http://updates.example/android/MT/ver.html");
	}
	public static String getUpdateApkUrl(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("UPDATE_APK_URL", "http://vendor.example/android/MT/mt.apk");
	}
	public static String getLicenseUrl(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("LICENSE_URL", "http://licenses.example/android/files/");
	}
}
