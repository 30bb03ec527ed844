/*
 * Shows the tracker settings screen and gives the rest of the app static readers for the default
 * SharedPreferences. onCreate loads the preference XML and attaches listeners. It also narrows the
 * tracker and control server lists according to home.serverIndex and home.useAltServer, committing
 * any forced values back to storage. onResume records three settings, and onPause compares against
 * them to restart gps_service, start or stop the tracker, or reschedule the etap2_timer alarm,
 * then recomputes home.primaryFlag and home.secondaryFlag. Each static getter reads one key and,
 * on any Throwable, logs through gps_service.sendLog and returns its fixed fallback.
 */
package com.selvetec.traker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class prefs extends PreferenceActivity
{
	
	/**
	 * Values of home.serverIndex for which onCreate locks both server lists to the single value
	 * "1". The arrays are boxed Integer so Arrays.asList gives a List<Integer> and contains works
	 * with an autoboxed int; an int[] would become a one-element List<int[]>.
	 */
	public static final Integer[] FORT_SERVER_INDEXES = {1,3,4,5,6,7,8,9,10,12,13,14,15,17,18,20,21,22,23,24,25,27,28,29,32,33,40};
	/**
	 * Tracker server values that keep the protocol choice enabled when the screen opens; for any
	 * other stored value onCreate disables it, which also resets the stored protocol to "0".
	 */
	public static final Integer[] TRACKER_SERVER_VALUES = {2,4,5,6,99};
	// Tracker servers (flash servers) whose binary packets leave out parameters unchanged since the previous row.
	public static final Integer[] compactModes = {4,5,6,99};
	private ListPreference trackerServersPref;
	/**
	 * Enabled only while the stored tracker protocol is 1; onCreate sets this once from
	 * getTrackerProtocol.
	 */
	EditTextPreference encryptKeyPref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Paired with AppUtils.activityDestroyed in onDestroy, so every created instance is
		// reported once in each direction.
		AppUtils.activityCreated(this.getApplicationContext());
		try{		
			// If inflating either XML throws, the user sees a message and onCreate returns early,
			// so none of the listeners or server restrictions below are applied to this instance.
			addPreferencesFromResource(R.xml.preferences);
			// The maps preferences are added only while home.controllerEnabled is set.
			if (home.controllerEnabled)
			addPreferencesFromResource(R.xml.prefs_maps);
		}catch(Exception ex){
			AppUtils.showMessage(
					getString(R.string.use_defaults_setting)+"\r\n("+
					ex.getLocalizedMessage()+")",
					getString(R.string.trade_error),
					this);
			return;
		}
		
		// Snapshots taken before any change so onPause can tell whether the user changed these
		// settings.
		this.gpuModeOn = getGpuMode(this);
		this.useTrackerEnabled = getUseTracker(this);
		
		this.trackerServersPref = (ListPreference)getPreferenceScreen().findPreference("PREFERENCES_TRACKER_SERVERS");
		this.trackerServersPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this));
		
		// The list value is a numeric string; for example "5" keeps the protocol list enabled,
		// while "1" or "3" disables it and forces protocol "0".
		if (Arrays.asList(TRACKER_SERVER_VALUES).contains(
				Integer.parseInt(this.trackerServersPref.getValue()))) {
			setProtocolEnabled(true);
		} else {
			setProtocolEnabled(false);
		}
		
		Preference pref=(Preference) this.findPreference("PREFERENCES_SECURITY");
		pref.setOnPreferenceClickListener(new SecurityOpenListener(this));
		// Wrapped separately so a missing or differently typed geocoder preference only logs and
		// the rest of the screen is still set up.
		try{
			((ListPreference)getPreferenceScreen().findPreference("PREFERENCES_GEOCODER_TYPE")).setOnPreferenceChangeListener(new GeocoderChangeListener(this));
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.GEOCODER_TYPE: "+
					ex.getLocalizedMessage(), 0);
		}

		// For these server indexes both lists shrink to one entry with value "1" and are disabled,
		// and both stored values are overwritten with "1" so the static getters return 1 even
		// before the user opens the list.
		if (Arrays.asList(FORT_SERVER_INDEXES).contains(home.serverIndex)) {
			try {
				CharSequence[] serverNames = {"Fort Server"};
				CharSequence[] serverValues = {"1"};
				this.trackerServersPref.setEntries(serverNames);
				this.trackerServersPref.setEntryValues(serverValues);
				this.trackerServersPref.setEnabled(false);
				
				ListPreference controlServers = (ListPreference)getPreferenceScreen().findPreference("PREFERENCES_CONTROL_SERVERS");
				CharSequence[] controlServerNames = {"Fort Server"};
				CharSequence[] controlServerValues = {"1"};
				controlServers.setEntries(controlServerNames);
				controlServers.setEntryValues(controlServerValues);
				controlServers.setEnabled(false);
								
				Editor spfAcc = PreferenceManager.getDefaultSharedPreferences(this).edit();
				spfAcc.putString("PREFERENCES_CONTROL_SERVERS", "1");
				spfAcc.putString("PREFERENCES_TRACKER_SERVERS", "1");
				// commit writes synchronously, so getTrackerServer and getControlServers see "1"
				// as soon as this returns.
				spfAcc.commit();
			} catch (Exception ex) {
				gps_service.sendLog("Ошибка сокрытия сервера: "+
						ex.getLocalizedMessage(), 0);
			}
			// Runs even when the block above failed, so the protocol is always reset to "0" for
			// these server indexes.
			setProtocolEnabled(false);
		
		} else { //not fort_server
			// Names and values are paired by position and are not in value order: the fourth entry
			// maps to "1" and the fifth to "3". When neither branch applies, the lists keep what
			// the XML defined.
			if (home.useAltServer) {
				try {
					CharSequence[] serverNames = {"Lite Server GPS", "Lite Server PRO", "Lite Server NAV", "Pro Server 54", "Pro Server 206"};
					CharSequence[] serverValues = {"2","5","6","1","3"};
					this.trackerServersPref.setEntries(serverNames);
					this.trackerServersPref.setEntryValues(serverValues);
					this.trackerServersPref.setEnabled(true);

					// Index 11 only relabels the fourth entry; its stored value stays "1".
					if (home.serverIndex == 11) {
						CharSequence[] serverNamesArr = {"Lite Server GPS", "Lite Server PRO", "Lite Server NAV", "Pro Server 178", "Pro Server 206"};
						this.trackerServersPref.setEntries(serverNamesArr);
					}

					// A stored value outside the five listed values falls back to 2; for example a
					// stored "4" or "99" becomes "2" and is written back so the list shows a valid
					// selection.
					int trackerServer = (Integer.parseInt(PreferenceManager
							.getDefaultSharedPreferences(this)
							.getString("PREFERENCES_TRACKER_SERVERS","2")) );
					if(!(
							trackerServer == 1 ||
							trackerServer == 2 ||
							trackerServer == 3 ||
							trackerServer == 5 ||
							trackerServer == 6 
					))
						trackerServer = 2;
					
					Editor spfAcc = PreferenceManager.getDefaultSharedPreferences(this).edit();
					spfAcc.putString("PREFERENCES_TRACKER_SERVERS", Integer.toString(trackerServer)); 
					spfAcc.commit();
					// Values 1 and 3 disable the protocol list and reset it to "0"; for 2, 5 and 6
					// the protocol list is left as the earlier check set it.
					if (! (
							trackerServer == 2 ||
							trackerServer == 5 ||
							trackerServer == 6 ))
							setProtocolEnabled(false);
				} catch (Exception ex) {
					gps_service.sendLog("Ошибка ИЛИ настроек: "+
							ex.getLocalizedMessage(), 0);
				}
			}
		}
		CheckBoxPreference pShowNotification=(CheckBoxPreference) getPreferenceScreen().findPreference("PREFERENCES_SHOW_NOTIFICATION");
		pShowNotification.setOnPreferenceChangeListener(new SoundToggleListener(this));
		CheckBoxPreference pTextNotification=(CheckBoxPreference) getPreferenceScreen().findPreference("PREFERENCES_TEXT_NOTIFICATION");
		pTextNotification.setOnPreferenceChangeListener(new SchemeEntryListener(this));
		
		
		// Enable/disable encryption key input according to protocol
		this.encryptKeyPref = (EditTextPreference)getPreferenceScreen().findPreference("ENCRYPT_KEY");
		// Read after the server checks above, so a protocol reset to "0" there leaves the key
		// field disabled.
		if (prefs.getTrackerProtocol(this.getApplicationContext()) == 1)
			this.encryptKeyPref.setEnabled(true);
		else 
			this.encryptKeyPref.setEnabled(false);
		
		// Listen to protocol change to enable/disable encryption key input 
		ListPreference lpProtocol=(ListPreference)getPreferenceScreen().findPreference("PREFERENCES_TRACKER_PROTOCOL");
		// The listener receives this activity, so it can reach encryptKeyPref when the protocol
		// changes.
		lpProtocol.setOnPreferenceChangeListener(new EnableOnValueOneListener(prefs.this));

	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);		
    	MenuInflater inflater = getMenuInflater();
    	// The menu items must carry the R.string IDs that onOptionsItemSelected compares against,
    	// or they fall into its default branch.
    	inflater.inflate(R.menu.menu_mainpref, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppUtils.activityDestroyed(this.getApplicationContext());
	}

		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns false for unmatched items so the framework keeps handling them; matched items
		// open their own settings screen.
		int id = item.getItemId();
		boolean retVal = true;
		Intent i;
		switch (id)
		{
		case R.string.sound_schema:
			i=new Intent(this, prefs_sound.class);
			startActivity(i);
			break;
		case R.string.security:
			i=new Intent(this, prefs_security.class);
			startActivity(i);
			break;
		default:
			retVal = false;
		}
		return retVal;
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		
		// CPU mode changed. Restart gps_service
		if (this.gpuModeOn != prefs.getGpuMode(this)) {
			if(AppUtils.isServiceRunning(
					this.getApplicationContext(),
					gps_service.class)){
				stopService(new Intent(this,gps_service.class));					
				AppUtils.startTracker(this);
				gps_service.sendLog("Перезагрузка параметров", 0x85D);
			}			
			this.gpuModeOn = prefs.getGpuMode(this);
		}
		
		// User enabled/disabled the tracker. Start or stop it
		if (this.useTrackerEnabled != prefs.getUseTracker(this)) {
			if (this.useTrackerEnabled == false) {
				if(prefs.getAutoStart(this)){
					gps_timer.logAsync("Запустим трекер",0);
					AppUtils.startTracker(this);
				}				
			}else{
				gps_timer.logAsync("Остановим трекер",0);
				stopService(new Intent(this,gps_service.class));
			}
			this.useTrackerEnabled = prefs.getUseTracker(this);
		}
		
		// Interval changed. Restart etap2_timer
		if (this.serverUpdateInterval != getServerUpdateInterval(this)) {
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this.getApplicationContext(), etap2_timer.class);
			// FLAG_CANCEL_CURRENT with request code 0 replaces any existing broadcast
			// PendingIntent for etap2_timer, so only one schedule stays active.
			PendingIntent eTap2Sender = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			alarmMgr.cancel(eTap2Sender);
			alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), getServerUpdateInterval(this), eTap2Sender);
			gps_timer.logAsync("Инт.конт.изменен: "
					+Integer.toString(Math.round(getServerUpdateInterval(this)/1000))
					+" сек",0);
		}
		
		// Update the server flags from the selected tracker server
		updateTrackerServerEnables(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.gpuModeOn = getGpuMode(this);
		this.useTrackerEnabled = getUseTracker(this);
		// Together with the two lines above, this re-baselines every value onPause compares after
		// each return to the screen.
		this.serverUpdateInterval = getServerUpdateInterval(this); // Remember current interval to check for change
	}

	/**
	 * Disabling also commits protocol "0", so getTrackerProtocol returns 0 afterwards and the
	 * encryption key field in onCreate is disabled. Enabling leaves the stored protocol unchanged.
	 */
	void setProtocolEnabled(boolean enabled) {
		try{
			// Enable or disable the protocol option
			ListPreference lpProtocol = (ListPreference)getPreferenceScreen().findPreference("PREFERENCES_TRACKER_PROTOCOL");
			lpProtocol.setEnabled(enabled);
			if (!enabled) {
				// If protocol option is disabled, the default protocol must be selected
				Editor spfAcc = PreferenceManager.getDefaultSharedPreferences(this).edit();
				spfAcc.putString("PREFERENCES_TRACKER_PROTOCOL", "0");
				spfAcc.commit();
			}
		} catch (Exception ex) {
			gps_service.sendLog("Ошибка сокрытия протокола: "+
					ex.getLocalizedMessage(), 0);
		}
	}
	
	/**
	 * Compared in onPause with the stored PREFERENCES_CPU_ON flag that getGpuMode reads, to decide
	 * whether gps_service must be restarted.
	 */
	private boolean gpuModeOn = false;
	public static boolean getGpuMode(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_CPU_ON", false);
		} catch(Throwable ex) {
			gps_service.sendLog("Ошибка getGPUmode: "+ex.getLocalizedMessage(),0);
			return false;
		}
	}

	/**
	 * Last known tracker on/off state; onPause uses the direction of a change to choose between
	 * starting and stopping.
	 */
	private boolean useTrackerEnabled = true;
	
	/**
	 * Interval seen at the last onResume; zero until then.
	 */
	private long serverUpdateInterval = 0;
	
	public static boolean		getShowNotification					( Context context ) {
		try { 
			return PreferenceManager.getDefaultSharedPreferences( context ) 
					.getBoolean(	"PREFERENCES_SHOW_NOTIFICATION", false ); 
			} catch( Throwable ex ) { 
			gps_service.sendLog(	"Ошибка getShowNotify: " + ex.getLocalizedMessage( ), 0 );
			return false; 
		}
	}


	public static boolean getHtcFixNewOn(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_HTC_FIX_NEW", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getHTCfixNewOn: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	public static boolean getHtcFixOldOn(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_HTC_FIX_OLD", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getHTCfixOldOn: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	public static boolean getHtcFixWakeUpCpu(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_HTC_FIX_WAKEUP", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getHTCfixNewWakeUpCPU: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	/**
	 * Stored as text by an edit preference; a non-numeric value throws in parseLong and the catch
	 * returns 5000.
	 */
	public static long getHtcFixNewInterval(Context context) {
		try {
			return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_PREFERENCES_HTC_FIX_NEW_INTERVAL", "5000"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getHTCfixNewInterval "+ex.getLocalizedMessage(), 0);
			return 5000;
		}
	}

	/**
	 * Same text-to-long parsing as above, with 300000 used both when the key is absent and when
	 * parsing fails.
	 */
	public static long getHtcFixOldInterval(Context context) {
		try {
			return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_PREFERENCES_HTC_FIX_OLD_INTERVAL", "300000"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getHTCfixOldInterval "+ex.getLocalizedMessage(), 0);
			return 300000;
		}
	}

	/**
	 * Used by onPause as the alarm repeat period in milliseconds; absent or unparsable values give
	 * 0.
	 */
	public static long getServerUpdateInterval(Context context) {
		try {
			return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_SERVER_UPDATE_INTERVAL", "0"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getIntervalSOAP "+ex.getLocalizedMessage(), 0);
			return 0;
		}
	}

	public static boolean getFixMinOffGps(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_GPS_MAX", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getFixMinOffGPS: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	/**
	 * Server index 34 always reports the tracker as off, whatever is stored; otherwise the default
	 * is on.
	 */
	public static boolean getUseTracker(Context context)
	{
		boolean boolTracker;
		if (home.serverIndex==34) {
			boolTracker = false;
		} else {
			try 
			{
				boolTracker = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_USE_TRACKER", true);
			} catch (Throwable ex) {
				gps_service.sendLog("Ошибка getUseTracker: "+ex.getLocalizedMessage(), 0);
				boolTracker = true;
			}
		}
		return boolTracker;
	}

	/**
	 * As in getUseTracker, index 34 forces false; otherwise autostart defaults to off.
	 */
	public static boolean getAutoStart(Context context) 
	{
		boolean boolStart; 
		if( home.serverIndex == 34 ) {
			boolStart = false;
		} else {
			try {
				boolStart = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("PREFERENCES_AUTOSTART", false);
			} catch (Throwable ex) {
				gps_service.sendLog("Ошибка getAutoStart: "+ex.getLocalizedMessage(), 0);
				boolStart = false;
			}
		}
		return boolStart;
	}

	public static boolean getEnableMail(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_ENABLE_MAIL", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка get_ENABLE_MAIL: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	public static boolean getEnableSms(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_ENABLE_SMS", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка get_ENABLE_SMS: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	public static boolean getEnableFort(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_ENABLE_FORT", true);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка get_ENABLE_FORT: "+ex.getLocalizedMessage(), 0);
			return true;
		}
	}

	public static String getPhoneList(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_SMS_PHONES", "");
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getPhoneList "+ex.getLocalizedMessage(), 0);
			return "";
		}
	}

	/**
	 * Falls back to 1 when the key is absent or unparsable, while onCreate and
	 * updateTrackerServerEnables use 2 for an absent key.
	 */
	public static int getTrackerServer(Context context)
	{
		try {
			return Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_TRACKER_SERVERS","1"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getTrackerServer: "+ex.getLocalizedMessage(), 0);
			return 1;
		}
	}
	
	public static int getTrackerProtocol(Context context)
	{
		try {
			return Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_TRACKER_PROTOCOL","0"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getProtocolType " + ex.getLocalizedMessage(), 0);
			return 0;
		}
	}
		
	public static int getControlServers(Context context)
	{
		try {
			return Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_CONTROL_SERVERS","1"));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getControlServers: "+ex.getLocalizedMessage(), 0);
			return 1;
		}
	}
	
	/**
	 * Defaults to true, so settings count as needing upload until something stores false.
	 */
	public static boolean getNeedUploadSettings(Context context)
	{
		try {
			return PreferenceManager
					.getDefaultSharedPreferences(context)
					.getBoolean("NEED_UPLOAD_SETTINGS", true);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка needUploadSettings: "+ex.getLocalizedMessage(), 0);
			return true;
		}
	}
		
	public static int getServerApi(Context context)
	{
		try {
			return Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_SERVER_API","1"));
		} catch (Throwable ex) {
			gps_service.sendLog(
					"Ошибка getServerAPI "+ex.getLocalizedMessage(), 0);
			return 1;
		}	
	}
		
	/**
	 * A null context is only logged; the lookup still runs, and any failure in it returns an empty
	 * string. The value is trimmed so spaces typed around the login are dropped.
	 */
	public static String getServerLogin(Context context)
	{
		try {
			if (context==null) gps_service.sendLog("Нет контекста getServerLogin", 0);
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_SERVER_LOGIN","").trim();
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getServerLogin: "+ex.getLocalizedMessage(), 0);
			return "";
		}
	}

	public static boolean getCheckUpdates(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_CHECK_UPDATES", true);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getCheckUpdates: "+ex.getLocalizedMessage(), 0);
			return true;
		}
	}

	public static String getEmailList(Context context)
	{
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_SMS_MAILS", "gps@company.example");
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getEmailList "+ex.getLocalizedMessage(), 0);
			return "gps@company.example";
		}
	}

	public static String getServerPassword(Context context)
	{
		try {
			// Trimmed like the login, so leading or trailing spaces never reach the server.
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_SERVER_PASSWORD","").trim();
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getServerPassword "+ex.getLocalizedMessage(), 0);
			return "";
		}
	}

	public static String getEncryptionKey(Context context) {
		try {
			// Trimmed; an absent key and a failed read both give an empty string.
			return PreferenceManager.getDefaultSharedPreferences(context).getString("ENCRYPT_KEY","").trim();
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getEncryptionKey "+ex.getLocalizedMessage(), 0);
			return "";
		}
	}


	public static boolean getTextNotification(Context context)
	{
		try {
			return PreferenceManager
					.getDefaultSharedPreferences(context)
					.getBoolean("PREFERENCES_TEXT_NOTIFICATION", false);
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getTextNotification: "+ex.getLocalizedMessage(), 0);
			return false;
		}
	}

	/**
	 * Builds a default from the first entry in language_values whose language matches the
	 * configuration locale, otherwise "ru". It then takes the stored language or that default, and
	 * returns the first available locale whose lowercased language contains it; for example "en"
	 * returns the first locale with language "en" in getAvailableLocales order. If none matches,
	 * the JVM default locale is returned.
	 */
	public static Locale getLocale(Context aContext) {
		Locale defaultLocale = Locale.getDefault();
		String defaultApplicationLocale = "ru";
		Configuration configuration = aContext.getResources().getConfiguration();
		Locale applicationLocale = configuration.locale;

		String[] languageValues = aContext.getResources().getStringArray(R.array.language_values);
		// Set the default language according to the application locale
		for(String locale: languageValues) {
			if( applicationLocale.getLanguage().equals(new Locale(locale).getLanguage()) ) {
				defaultApplicationLocale = locale;
				break;
			}
		}

		SharedPreferences devicePrefs;
		devicePrefs = PreferenceManager.getDefaultSharedPreferences(aContext);
		String positionReportLocaleString = devicePrefs.getString(
				"PREFERENCES_LANGUAGE", defaultApplicationLocale);

		Locale[] allLocales = Locale.getAvailableLocales();
		Locale positionReportLocale;
		int numLocales = allLocales.length;
		for (int i = 0; i < numLocales; i++) {
			positionReportLocale = allLocales[i];
			if (positionReportLocale.getLanguage().toLowerCase().contains(positionReportLocaleString)) {
				return positionReportLocale;
			}
		}
		return defaultLocale;
	}

	/**
	 * Stored as a numeric string, read back as a long, with 0 when absent or unparsable.
	 */
	public static long getGeocoderType(Context context) {
		try {
			return Long.parseLong(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_GEOCODER_TYPE", "0"));							
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getGeocoderType "+ex.getLocalizedMessage(), 0);
			return 0;
		}
	}

	/**
	 * Returns 3600000 ms only when the option is on, the default zone observes daylight time and
	 * the current moment falls inside it; every other case, including failure, returns 0.
	 */
	public static int getTimeGpsFix(Context context) {
		try {
			TimeZone tz = TimeZone.getDefault();
			boolean useGpsTimeFix = PreferenceManager
					.getDefaultSharedPreferences(context)
					.getBoolean("PREFERENCES_GPSTIME_FIX", false);
			if (useGpsTimeFix && tz.useDaylightTime()) {
				boolean isDaylightTime = tz.inDaylightTime(new Date());
				if (isDaylightTime) 
					return 60*60*1000;
				else return 0;
			} else return 0;
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getTimeGpsFix: "+ex.getLocalizedMessage(), 0);
			return 0;
		}
	}
	
	/**
	 * The result is the user-chosen UTC offset minus the device's current offset (raw plus any
	 * daylight saving in effect), in milliseconds. "-99" marks no choice and returns 0. For
	 * example, a device at UTC+3 in a zone without daylight time and a stored "5" give 18000000 -
	 * 10800000 = 7200000.
	 */
	public static long getUserTimeOffset(Context context)
	{
		try {
			TimeZone tz = TimeZone.getDefault();
			long systemOffset = tz.getRawOffset();
			if (tz.useDaylightTime()) {
				boolean needDaylightOffset = tz.inDaylightTime(new Date(System.currentTimeMillis()));
				if (needDaylightOffset) {
					systemOffset += tz.getDSTSavings();
				}
			}
			
			String offsetNotify = "";
			if (systemOffset > 0) offsetNotify = "Системное UTC "+"+";
			else offsetNotify = "Системное UTC ";
			gps_timer.logAsync(offsetNotify+
					Integer.toString((int)(systemOffset / (60*60*1000))),0);
			
			String userTimeOffsetPreference= 
					PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_TIMEZONE","-99");
			int userOffset = Integer.parseInt(userTimeOffsetPreference);
			
			if (userOffset > -99) {
				long userOffsetLong= 60*60*1000 * userOffset;
				{
					if (userOffsetLong > 0) offsetNotify = "Выбрано UTC "+"+";
					else offsetNotify = "Выбрано UTC ";
					gps_timer.logAsync(offsetNotify+
							Integer.toString((int)(userOffsetLong / (60*60*1000))),0);

				}
				return userOffsetLong - systemOffset;
			}
			else return 0;
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка getUserTimeOffset "+ex.getLocalizedMessage(), 0);
			return 0;
		}
	}
	
	/**
	 * Maps the stored tracker server to the two home flags: 1, 3 and unknown values set primary
	 * only; 2, 4, 5, 6 and 200 set secondary only; 0 clears both; 99 sets both. An absent key
	 * counts as 2, and a parse failure logs and leaves both flags unchanged.
	 */
	public static void updateTrackerServerEnables(Context context) {
		try {
			int serverId = Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("PREFERENCES_TRACKER_SERVERS",
							"2"));
			switch (serverId) {
			case 0:
				home.primaryFlag = false;
				home.secondaryFlag = false;
				break;
			case 1:
				home.primaryFlag = true;
				home.secondaryFlag = false;
				break;
			case 200:
				home.primaryFlag = false;
				home.secondaryFlag = true; 
				break;
			case 2:
				home.primaryFlag = false;
				home.secondaryFlag = true;
				break;
			case 3:
				home.primaryFlag = true;
				home.secondaryFlag = false;
				break;
			case 4:
				home.primaryFlag = false;
				home.secondaryFlag = true;
				break;
			case 5:
				home.primaryFlag = false;
				home.secondaryFlag = true;
				break;
			case 6:
				home.primaryFlag = false;
				home.secondaryFlag = true;
				break;
			case 99:
				home.primaryFlag = true;
				home.secondaryFlag = true;
				break;
			default:
				home.primaryFlag = true;
				home.secondaryFlag = false;
			}
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка updateTrackerServersEnables " + ex.getLocalizedMessage(), 0);
		}
	}
	
}
