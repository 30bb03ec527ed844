/*
 * Long-press handler on a cursor-backed list that opens the map app at the row's location.
 * Coordinates come from the row itself. If either one is zero, they are looked up in
 * SOAP_GetAllObjects, by the row's avto_id when that is positive and otherwise by its avto_number
 * name. Any exception is passed to gps_service.sendLog instead of propagating.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

final class MapLaunchListener implements AdapterView.OnItemLongClickListener {
    final etap_2 activity;

    MapLaunchListener(etap_2 a) {
	activity = a;
    }

    public final boolean onItemLongClick(AdapterView<?> av, View v, int pos,
	    long rowId) {
	try {
	    SimpleCursorAdapter adapter = (SimpleCursorAdapter) av.getAdapter();
	    Cursor cursor = adapter.getCursor();
	    // Moves the adapter's cursor to the pressed row before any column is read.
	    cursor.moveToPosition(pos);
	    double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
	    double lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
	    int code1C = cursor.getInt(cursor.getColumnIndex("avto_id"));

	    // если координат нет в курсоре, ищем их в таблице объектов
	    if (lat == 0 || lon == 0) {
		double[] crds;
		if (code1C > 0) {
		    v.getContext();
		    crds = AppUtils.queryCoordinates(AppUtils.dbHelper, "SELECT Lon, Lat FROM SOAP_GetAllObjects WHERE ID="
			    + Integer.toString(code1C) + " LIMIT 1");
		} else {
		    v.getContext();
		    // Single quotes in the name are doubled so the name stays inside the quoted SQL
		    // literal.
		    crds = AppUtils.queryCoordinates(AppUtils.dbHelper, "SELECT Lon, round(Lat,5) FROM SOAP_GetAllObjects WHERE name='"
			    + cursor.getString(
				    cursor.getColumnIndex("avto_number")).replaceAll("'", "''") + "' LIMIT 1");
		}
		// The lookup yields Lon then Lat, matching the SELECT order; any other result length
		// leaves the coordinates as they were.
		if (crds.length == 2) {
		    lon = crds[0];
		    lat = crds[1];
		}
	    }

	    // For lat 55.75, lon 37.62 and number A1 this builds
	    // geo:55.75,37.62?q=55.75,37.62(A1)&z=17, a labelled pin at zoom 17.
	    Uri gmmIntentUri = Uri.parse("geo:" + Double.toString(lat) + ","
		    + Double.toString(lon) + "?q=" + Double.toString(lat) + ","
		    + Double.toString(lon) + "("
		    + cursor.getString(cursor.getColumnIndex("avto_number"))
		    + ")" + "&z=17");
	    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	    mapIntent.setPackage("com.google.android.apps.maps");
	    this.activity.startActivity(mapIntent);
	} catch (Exception e) {
	    gps_service.sendLog("Ош. клика на списке: " + e.getLocalizedMessage(),0);
	}
	// Returning false leaves the long press unconsumed.
	return false;
    }
}
