/*
 * Handles a tap on the object list. It reads the tapped row's coordinates, id and label from the
 * adapter's cursor, and falls back to a database lookup when either coordinate is zero. It then
 * publishes the id and position into static fields of the service, report and map screens, builds
 * a geo URI and shows the object's action menu. Any exception is only logged, so a failed tap
 * shows no menu.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

final class ObjectClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    ObjectClickListener(etap_2 activity)
    {
        owner = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        try
        {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter)adapterview.getAdapter();
            Cursor c = adapter.getCursor();
            // The adapter's cursor is positioned on the tapped row and must provide the latitude,
            // longitude, avto_id, label and avto_number columns read below.
            c.moveToPosition(i);
            double dbl1 = c.getDouble(c.getColumnIndex("latitude"));
            double dbl2 = c.getDouble(c.getColumnIndex("longitude"));
            int obj_id = c.getInt(c.getColumnIndex("avto_id"));
            String info = c.getString(c.getColumnIndex("label"));
            // A zero in either coordinate is treated as having no position. Positive ids are
            // looked up by ID; any other id is looked up by matching the row's avto_number against
            // name, with single quotes doubled.
            if(dbl1 == 0.0D || dbl2 == 0.0D)
            {
                double darr[];
                if(obj_id > 0)
                {
                    view.getContext();
                    darr = AppUtils.queryCoordinates(AppUtils.dbHelper, (new StringBuilder("SELECT Lon, Lat FROM SOAP_GetAllObjects WHERE ID=")).append(Integer.toString(obj_id)).append(" LIMIT 1").toString());
                } else
                {
                    view.getContext();
                    darr = AppUtils.queryCoordinates(AppUtils.dbHelper, (new StringBuilder("SELECT Lon, round(Lat,5) FROM SOAP_GetAllObjects WHERE name='")).append(c.getString(c.getColumnIndex("avto_number")).replaceAll("'", "''")).append("' LIMIT 1").toString());
                }
                // The query selects Lon before Lat, so index 0 goes to longitude and index 1 to
                // latitude; a result of any other length keeps the zero values.
                if(darr.length == 2)
                {
                    dbl2 = darr[0];
                    dbl1 = darr[1];
                }
            }
            etap_2_service.lastRequestTime = obj_id;
            etap_2_report.reportId = obj_id;
            // Below API level 29 the older map screen's fields are also set; from 29 up only the
            // newer map screen receives them.
            if (android.os.Build.VERSION.SDK_INT < 29) {
                etap_2_map.mapType = obj_id;
                etap_2_map.centerLatitude = dbl1;
                etap_2_map.centerLongitude = dbl2;
            }
            etap_2_newopenmap.objectId = obj_id;
            etap_2_newopenmap.latitude = dbl1;
            etap_2_newopenmap.longitude = dbl2;
            // For example, latitude 55.75 and longitude 37.62 give geo:55.75,37.62?z=17.
            etap_2.defaultGeoUri = (new StringBuilder("geo:")).append(Double.toString(dbl1)).append(",").append(Double.toString(dbl2)).append("?z=17").toString();
            etap_2.showObjectMenu(owner, info);
        }
        catch(Exception e)
        {
            gps_service.sendLog((new StringBuilder("\u041E\u0448. \u043A\u043B\u0438\u043A\u0430 \u043D\u0430 \u0441\u043F\u0438\u0441\u043A\u0435: ")).append(e.getLocalizedMessage()).toString(),0);
        }
    }

    final etap_2 owner;
}
