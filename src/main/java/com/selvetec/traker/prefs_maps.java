package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Map settings (also shown inside the main settings screen): route colour (1 plain, 2 by speed,
 * 3 by speed in shades), direction arrows (0 none, 1 arrows, 2 arrows v2), balloons with the
 * route points (0 never, 1 close zoom, 2 wider zoom), and the map that the object menu opens
 * without asking.
 */
public class prefs_maps extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_maps);
	}

	private static int getInt(Context context, String key, String def) {
		try {
			return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, def));
		} catch (Throwable ex) {
			gps_service.sendLog("Ошибка " + key + ": " + ex.getLocalizedMessage(), 0);
			return Integer.parseInt(def);
		}
	}

	public static int getRouteColorMode(Context context) {
		return getInt(context, "MAPS_ROUTE_COLOR", "2");
	}

	public static int getArrowMode(Context context) {
		return getInt(context, "MAPS_ARROW_MODE", "1");
	}

	public static int getBalloonMode(Context context) {
		return getInt(context, "MAPS_BALLOON_MODE", "1");
	}

	public static boolean isOpenThisMap(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MAPS_OPEN_THIS_MAP", false);
		} catch (Throwable ex) {
			return false;
		}
	}

	public static String getOpenThisMapName(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getString("MAPS_OPEN_THIS_MAP_NAME", "");
		} catch (Throwable ex) {
			return "";
		}
	}

	/** Base address of a tile (or tile metadata) server: the setting key, or def when it is empty. */
	public static String getTileUrl(Context context, String key, String def) {
		try {
			String url = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "").trim();
			return url.length() > 0 ? url : def;
		} catch (Throwable ex) {
			return def;
		}
	}

	/** Remembers that the last picked map opens without the map dialog. */
	public static void setOpenThisMap(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MAPS_OPEN_THIS_MAP", true).commit();
	}

	public static void setOpenThisMapName(Context context, String name) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("MAPS_OPEN_THIS_MAP_NAME", name).commit();
	}
}
