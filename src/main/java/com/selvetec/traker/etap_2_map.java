/*
 * Activity with static map center coordinates, title and type, two public labels and an empty init
 * method.
 */
package com.selvetec.traker;

import android.app.Activity;

public class etap_2_map extends Activity {

	public String primaryLabel;
	public String secondaryLabel;
	
	public static double centerLatitude = 0;
	public static double centerLongitude = 0;

	public static String mapTitle;
	public static int mapType;

	public static void init() {
	}

}
