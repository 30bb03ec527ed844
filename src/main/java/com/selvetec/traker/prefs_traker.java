/*
 * Holds the tracker settings screen and a set of static getters that callers use to read those
 * settings from default shared preferences. Each getter falls back to a fixed default when the key
 * is missing or unreadable. Numeric list settings are stored as strings and parsed, while seek bar
 * filter values are read as ints with a string fallback. onCreate inflates the screen, wires
 * listeners and enables the filter sliders to match their checkboxes. onResume snapshots timing
 * and work-hour values, and onPause compares against them, restarting the tracking service when it
 * is running and a value has changed.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selvetec.other.SeekBarPreference;

public class prefs_traker extends PreferenceActivity {
	
	/**
	 * Seek bar preferences for the stop and move filters. They are looked up in onCreate and
	 * enabled only when their filter checkbox is on.
	 */
	SeekBarPreference stopVelocityPref, stopDispersionPref, moveVelocityPref, moveDirectionPref, moveDistancePref;
	private CheckBoxPreference stopFilterPref, moveFilterPref;
	/**
	 * Values captured in onResume and compared in onPause to decide whether the running service
	 * must be restarted. They hold zero until the first resume.
	 */
	private long lastIntervalMs = 0, lastAccelDelay = 0, lastCellDelay=0;
	private int lastWorkStart = 0, lastWorkStop = 0;
	
    /**
     * Reads the stop-filter speed as an int widened to double. If the key holds a string, getInt
     * throws ClassCastException and the string is parsed instead, so "7" gives 7.0. A missing key
     * gives 5.0.
     */
    public static double getGpsStopVelocity(Context context)
    {
    	int value = 5;
    	try
    	{
    		value = PreferenceManager.getDefaultSharedPreferences(context).getInt("FILTER_VELOCITY_GPS_STOP", 5);
    	}
    	catch(ClassCastException castException){
			value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_VELOCITY_GPS_STOP", "5"));
		}
		catch (Exception e)
    	{gps_timer.logAsync(("Ошибка getGpsStopVelocity " + e.getLocalizedMessage()), 0);}
        return value;
    }

    /**
     * Uses the same int read with a string fallback as getGpsStopVelocity. It and the three filter
     * getters after it differ only in key and default (20, 10, 8 and 500).
     */
    public static double getGpsStopDispersion(Context context)
    {
    	int value = 20;
    	try
    	{value = PreferenceManager.getDefaultSharedPreferences(context).getInt("FILTER_GPS_DISPERSION_STOP", 20);}
    	catch(ClassCastException castException){
			value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_GPS_DISPERSION_STOP", "20"));
		}
		catch (Exception e)
    	{gps_timer.logAsync(("Ошибка getGpsStopDispersion " + e.getLocalizedMessage()), 0);}
        return value;
    }

    public static double getGpsMoveDirection(Context context)
    {
    	int value = 10;
    	try
    	{value = PreferenceManager.getDefaultSharedPreferences(context).getInt("FILTER_GPS_DIRECTION_MOVE", 10);}
    	catch(ClassCastException castException){
			value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_GPS_DIRECTION_MOVE", "10"));
		}
		catch (Exception e)
    	{gps_timer.logAsync(("Ошибка getGpsMoveDirection " + e.getLocalizedMessage()), 0);}
        return value;
    }

    public static double getGpsMoveVelocity(Context context)
    {
    	int value = 8;
    	try
    	{value = PreferenceManager.getDefaultSharedPreferences(context).getInt("FILTER_VELOCITY_GPS_MOVE", 8);}
    	catch(ClassCastException castException){
			value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_VELOCITY_GPS_MOVE", "8"));
		}
		catch (Exception e)
    	{gps_timer.logAsync(("Ошибка getGpsMoveVelocity " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    public static double getGpsMoveDistance(Context context)
    {
    	int value = 500;
    	try
    	{value = PreferenceManager.getDefaultSharedPreferences(context).getInt("FILTER_GPS_DISTANCE_MOVE", 500);}
    	catch(ClassCastException castException){
			value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_GPS_DISTANCE_MOVE", "500"));
		}
		catch (Exception e)
    	{gps_timer.logAsync(("Ошибка getGpsMoveDistance " + e.getLocalizedMessage()), 0);}
        return value;
    }

    /**
     * Throwable is caught, so a wrongly typed stored value or any other failure is logged and the
     * false default is returned to the caller.
     */
    public static boolean isStopFilterEnabled(Context context)
    {
		boolean useStopFilter = false;
		try	{
			useStopFilter = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("STOPFILTER_GPS", false);
		}
		catch (Throwable e)	{
			gps_service.sendLog("Ошибка useStopFilterPreference: " + e.getLocalizedMessage(), 0);
		}
    	return useStopFilter;
    }
    
    public static boolean isMoveFilterEnabled(Context context)
    {
		boolean result = false;
		try	{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MOVEFILTER_GPS", false);
		}
		catch (Throwable e)	{
			gps_service.sendLog("Ошибка useStopFilterPreference: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }

    /**
     * Defaults to true, as does isMetroCellUsed, while the other boolean flags here default to
     * false.
     */
    public static boolean isInternetUsed(Context context)
    {
		boolean result = true;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_USE_INTERNET", true);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getUseInternet: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    public static boolean isMetroCellUsed(Context context)
    {
		boolean result = true;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_USE_METRO", true);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getUseMeroCell: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    public static boolean isWifiOnly(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_USE_WIFI_ONLY", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getUseWIFI: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    /**
     * List preferences keep their values as text, so the string is parsed as a long. A missing key
     * parses the string default, and a parse failure keeps the same number from the initializer,
     * so both paths give 1200000.
     */
    public static long getEmulateOnMoveTime(Context context)
    {
		long result = 1200000;
		try
		{
			result = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_CELL_EMULATE_ON_MOVE", "1200000"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getEmulateOnMoveTime " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    public static long getEmulateOnStopTime(Context context)
    {
		long result = 0;
		try
		{
			result = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_CELL_EMULATE_ON_STOP", "0"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getEmulateOnStopTime " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    public static long getEmulateAccuracy(Context context)
    {
    	long result = 1001;
		try
		{
			result = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_CELL_EMULATE_ACCURACY", "1001"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getEmulateAccuracy " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    public static long getCellTimeGPS(Context context)
    {
		long cellTimeGPS = 0;
		try
		{
			cellTimeGPS = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_GSM_CHANGE_DELAY", "0"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getCellTimeGPS " + e.getLocalizedMessage()), 0);}
        return cellTimeGPS;
    }
    
    /**
     * This getter alone trims the stored text before parsing, so a value such as " 10 " still
     * reads as 10.
     */
    public static long getGPSPaketAccum(Context context)
    {
		long value = 0;
		try
		{
			value = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_GPS_PAKET_ACCUM", "0").trim());
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getGPSPaketAccum " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    public static long getAccelTimeGPS(Context context)
    {
		long value = 0;
		try
		{
			value = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_ACCEL_DELAY", "0"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getAccelTimeGPS " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    /**
     * The text is parsed as a float, so "0.5" and "1" are both valid, and unparsable text leaves
     * 0.5.
     */
    public static float getAccelSens(Context context)
    {
		float value = 0.5f;
		try
		{
			value = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_ACCEL_SENS", "0.5"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getAccellSens " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    /**
     * The initializer 3*60*1000 equals the string default 180000, so a missing key and a bad value
     * return the same number. getPauseGPS (60000) and getIntervalGPS (30000) keep the same match.
     */
    public static long getFindTimeGPS(Context context)
    {
		long value = 3 * 60 * 1000;
		try
		{
			value = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_LOCATION_FINDTIME", "180000"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getFindTimeGPS " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    public static long getPauseGPS(Context context)
    {
		long value = 60*1000;
		try
		{
			value = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_PAUSE_DELAY", "60000"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getPauseGPS " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    public static long getIntervalGPS(Context context)
    {
		long value = 30*1000;
		try
		{
			value = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_LOCATION_INTERVAL", "30000"));
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getIntervalGPS " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    public static boolean isWorkSaturday(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_WORK_SATURDAY", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getWorkInSaturday: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    public static boolean isWorkSunday(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_WORK_SUNDAY", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getWorkInSunday: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    /**
     * Converts an "HH:MM" string to minutes after midnight, so "08:30" gives 8*60+30 = 510. An
     * empty string becomes "08:00", and a bare hour gets ":00" appended, so "9" becomes "9:00" and
     * yields 540. Any parse failure keeps 480.
     */
    public static int getWorkStartTime(Context context)
    {
		int value = 8*60;
		try
		{
			String startStr = PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_WORK_START", "08:00");
			if(startStr.length() == 0) startStr = "08:00";
			if(!startStr.contains(":")) startStr += ":00";
			String[] parts = startStr.split(":");
			value = Integer.parseInt(parts[0])*60 + Integer.parseInt(parts[1]);
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getWorkStartTime " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    /**
     * Same conversion as getWorkStartTime, with "20:00", or 1200 minutes, as the default.
     */
    public static int getWorkStopTime(Context context)
    {
		int value = 20*60;
		try
		{
			String stopStr = PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_WORK_STOP", "20:00");
			if(stopStr.length() == 0) stopStr = "20:00";
			if(!stopStr.contains(":")) stopStr += ":00";
			String[] parts = stopStr.split(":");
			value = Integer.parseInt(parts[0])*60 + Integer.parseInt(parts[1]);
		}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getWorkStopTime " + e.getLocalizedMessage()), 0);}
        return value;
    }
    
    /**
     * Integer list values are parsed from their stored strings, and any text that fails to parse
     * leaves the default of 4.
     */
    public static int getCellBufferSize(Context context)
    {
    	int result = 4;
		try
		{result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_GSM_CHANGE_BUFFER_SIZE", "4"));}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getCellBufferSize " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    /**
     * The default of 100 is returned both when the key is absent and when the stored text fails to
     * parse.
     */
    public static int getBatteryAlert(Context context)
    {
    	int result = 100;
		try
		{result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_LOWPOWER_ALERT", "100"));}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getBatteryAlert " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    public static int getBpsBufferSize(Context context)
    {
    	int result = 5;
		try
		{result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCES_BPS_BUFFER_SIZE", "5"));}
		catch (Throwable e)
		{gps_timer.logAsync(("Ошибка getBpsBufferSize " + e.getLocalizedMessage()), 0);}
        return result;
    }
    
    public static boolean isCrispInterval(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_CRISP_INTERVAL", false);
		}
		catch (Throwable e)
		{gps_service.sendLog("Ошибка getUseCrispInterval: " + e.getLocalizedMessage(), 0);}
    	return result;
    }
    
    public static boolean isCrispIntervalPlus(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_CRISP_INTERVAL_PLUS", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getUseCrispIntervalPlus: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }

    public static boolean isWidgetMileage(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIDGET_MILEAGE", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getUseWidgetMileage: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }

    public static boolean isSpeedViaXY(Context context)
    {
		boolean result = false;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCES_SPEED_VIA_XY", false);
		}
		catch (Throwable e)
		{
			gps_service.sendLog("Ошибка getSpeedViaXY: " + e.getLocalizedMessage(), 0);
		}
    	return result;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the activity as created to AppUtils; onDestroy makes the matching
		// activityDestroyed call.
		AppUtils.activityCreated(getApplicationContext());
		
		// If inflation fails, a message is shown and the rest of setup is skipped, because every
		// findPreference lookup below needs the inflated screen.
		try{
			addPreferencesFromResource(R.xml.prefs_traker);
		}
		catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
			return;
		}

		// The listener on the move-emulation list is handed the buffer-size list as well as this
		// activity.
		ListPreference lp = (ListPreference)findPreference("PREFERENCES_CELL_EMULATE_ON_MOVE");
		ListPreference lp2 = (ListPreference)findPreference("PREFERENCES_BPS_BUFFER_SIZE");
		lp.setOnPreferenceChangeListener(new IntervalPreferenceListener(this, lp2));

		stopVelocityPref = ( SeekBarPreference ) getPreferenceScreen().findPreference("FILTER_VELOCITY_GPS_STOP");
		// Each suffix is a unit label shown after the seek bar value; the direction bar uses a
		// degree sign.
		stopVelocityPref.setSuffix(" "+ getString(R.string.layout_main_kilimeters_per_hour));
		stopDispersionPref = ( SeekBarPreference ) getPreferenceScreen().findPreference("FILTER_GPS_DISPERSION_STOP");
		stopDispersionPref.setSuffix(" "+ getString(R.string.radius_trade_search_units));
		stopFilterPref = (CheckBoxPreference)getPreferenceScreen().findPreference("STOPFILTER_GPS");  
		stopFilterPref.setOnPreferenceChangeListener(new TrakerFirstToggleListener(this));
		
		moveDirectionPref = (SeekBarPreference)getPreferenceScreen().findPreference("FILTER_GPS_DIRECTION_MOVE");
		moveDirectionPref.setSuffix(" "+ "°");
		moveVelocityPref = (SeekBarPreference)getPreferenceScreen().findPreference("FILTER_VELOCITY_GPS_MOVE");
		moveVelocityPref.setSuffix(" "+ getString(R.string.layout_main_kilimeters_per_hour));
		moveDistancePref = (SeekBarPreference)getPreferenceScreen().findPreference("FILTER_GPS_DISTANCE_MOVE");
		moveDistancePref.setSuffix(" "+ getString(R.string.radius_trade_search_units));
		moveFilterPref = (CheckBoxPreference)getPreferenceScreen().findPreference("MOVEFILTER_GPS");  
		moveFilterPref.setOnPreferenceChangeListener(new TrakerSecondToggleListener(this));
		 
		// Slider enabled state mirrors the saved checkbox values when the screen is created; later
		// changes to the checkboxes go to the toggle listeners set above.
		if(isStopFilterEnabled(this)){
			stopVelocityPref.setEnabled(true);
			stopDispersionPref.setEnabled(true);
		} else {
			stopVelocityPref.setEnabled(false);
			stopDispersionPref.setEnabled(false);			
		}  
		if(isMoveFilterEnabled(this)){
			moveDirectionPref.setEnabled(true);
			moveVelocityPref.setEnabled(true);
			moveDistancePref.setEnabled(true);
		} else {
			moveDirectionPref.setEnabled(false);
			moveVelocityPref.setEnabled(false);
			moveDistancePref.setEnabled(false);			
		}
		
	}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
		AppUtils.activityDestroyed(getApplicationContext());
    }

	@Override
	protected void onPause()
	{
		// A change to the interval, cell delay or accelerometer delay since onResume triggers a
		// restart, but only when the service is already running, so leaving this screen does not
		// start a service that was stopped.
		super.onPause();

		//перезагрузка настроек сервис
		if((lastIntervalMs != getIntervalGPS(this) || lastCellDelay != getCellTimeGPS(this) || lastAccelDelay != getAccelTimeGPS(this)) &&
			AppUtils.isServiceRunning(getApplicationContext(), gps_service.class))
		{
			// The service is stopped before AppUtils.startTracker is called.
			stopService(new Intent(this,gps_service.class));
			AppUtils.startTracker(this);
			String message = "Перезагрузка параметров";
			gps_timer.logAsync(message, 2141);
		}
		
		//перезагрузка настроек сервис
		if((lastWorkStart != getWorkStartTime(this) || lastWorkStop != getWorkStopTime(this)) &&
			AppUtils.isServiceRunning(getApplicationContext(), gps_service.class))
		{
			// Work hours are checked in a separate block, so if values in both groups changed, the
			// service is stopped and started twice during one pause.
			stopService(new Intent(this,gps_service.class));
			AppUtils.startTracker(this);
			String message = "Перезагрузка параметров";
			gps_timer.logAsync(message, 2141);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Snapshots are retaken on every resume, so onPause compares against the values from the
		// last time the screen came to the foreground, not from its creation.
		lastIntervalMs = getIntervalGPS(this);
		lastCellDelay = getCellTimeGPS(this);
		lastAccelDelay = getAccelTimeGPS(this);
		lastWorkStart = getWorkStartTime(this);
		lastWorkStop = getWorkStopTime(this);
	}
    
}
