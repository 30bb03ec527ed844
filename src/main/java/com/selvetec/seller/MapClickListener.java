package com.selvetec.seller;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvetec.traker.etap_2;
import com.selvetec.traker.etap_2_map;
import com.selvetec.traker.etap_2_newopenmap;
import com.selvetec.traker.prefs_maps;

/**
 * Shows the point of the longitude/latitude fields of the row editor on the map, the same way
 * the plan's map action does.
 */
final class MapClickListener implements View.OnClickListener {
	final seller_table_edit activity;
	private final LinearLayout layout;

	MapClickListener(seller_table_edit activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	private double fieldValue(String tag) {
		View view = layout.findViewWithTag(tag);
		try {
			if (view instanceof EditText)
				return Double.parseDouble(((EditText) view).getText().toString().replace(',', '.'));
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	@Override
	public final void onClick(View v) {
		double longitude = fieldValue("longitude");
		double latitude = fieldValue("latitude");
		View addressView = layout.findViewWithTag("adress_full");
		String address = addressView instanceof EditText ? ((EditText) addressView).getText().toString() : "";
		if (Build.VERSION.SDK_INT < 29) {
			etap_2_map.mapType = -6;
			etap_2_map.centerLatitude = latitude;
			etap_2_map.centerLongitude = longitude;
			etap_2_map.mapTitle = address;
		}
		etap_2_newopenmap.objectId = -6;
		etap_2_newopenmap.latitude = latitude;
		etap_2_newopenmap.longitude = longitude;
		etap_2_newopenmap.lastMessage = address;
		etap_2.defaultGeoUri = "geo:" + Double.toString(latitude) + "," + Double.toString(longitude) + "?z=17";
		String mapProvider = prefs_maps.getOpenThisMapName(activity);
		if (prefs_maps.isOpenThisMap(activity) && !"".equals(mapProvider))
			etap_2.openMapEntry(mapProvider, activity);
		else
			etap_2.showMapDialog(activity);
	}
}
