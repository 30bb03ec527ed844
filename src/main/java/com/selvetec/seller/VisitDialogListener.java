/*
 * Handles the confirm button of the visit dialog on the tasks screen, acting on which radio
 * buttons are checked. For map or navigator, it reads the client's coordinates and full address
 * and copies them into static fields of the map screens and a geo: URI. It then opens either the
 * remembered map provider or a chooser dialog. For the order option it starts seller_zayavka_v2
 * for the client and closes the tasks screen; the map and order checks are independent of each
 * other.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.widget.RadioButton;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.etap_2;
import com.selvetec.traker.etap_2_map;
import com.selvetec.traker.etap_2_newopenmap;
import com.selvetec.traker.prefs_maps;

final class VisitDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    private final RadioButton mapRadio;
    private final RadioButton navigatorRadio;
    private final String clientCode;
    private final RadioButton zayavkaRadio;
    final seller_tasks tasks;
    
    VisitDialogListener(seller_tasks seller_tasks1, RadioButton radiobutton, RadioButton radiobutton1, String s, RadioButton radiobutton2)
    {
        
        super();
        tasks = seller_tasks1;
        mapRadio = radiobutton;
        navigatorRadio = radiobutton1;
        clientCode = s;
        zayavkaRadio = radiobutton2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Both options share the same lookup; only the marker values set further down differ.
        if (mapRadio.isChecked() || navigatorRadio.isChecked())
        {
            android.database.sqlite.SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
            String selectQuery = "SELECT longitude,latitude,adress_full FROM clients_tt WHERE cod=?;";
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(clientCode) });
            // An unknown client code gives no rows, so no map is opened and no message is shown.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Below API 29 the older map screen is also filled; the newer screen's fields are
                // set on every version.
                if (Build.VERSION.SDK_INT < 29)
                {
                    etap_2_map.mapType = -6;
                    // Column 1 is latitude and column 0 is longitude, following the SELECT order.
                    etap_2_map.centerLatitude = cursor.getDouble(1);
                    etap_2_map.centerLongitude = cursor.getDouble(0);
                    etap_2_map.mapTitle = cursor.getString(2);
                }
                etap_2_newopenmap.objectId = -6;
                etap_2_newopenmap.latitude = cursor.getDouble(1);
                etap_2_newopenmap.longitude = cursor.getDouble(0);
                etap_2_newopenmap.lastMessage = cursor.getString(2);
                // Example: latitude 10.5 and longitude 20.25 give "geo:10.5,20.25?z=17", with zoom
                // level 17.
                etap_2.defaultGeoUri = (new StringBuilder("geo:")).append(Double.toString(cursor.getDouble(1))).append(",").append(Double.toString(cursor.getDouble(0))).append("?z=17").toString();
                // The navigator choice overwrites the -6 markers set above with -66, after the
                // shared setup.
                if (navigatorRadio.isChecked())
                {
                    if (Build.VERSION.SDK_INT < 29)
                        etap_2_map.mapType = -66;
                    etap_2_newopenmap.objectId = -66;
                }
                String mapProvider = prefs_maps.getOpenThisMapName(tasks);
                // The remembered provider is used only when that option is on and a non-empty name
                // is stored; otherwise the user picks a provider from a dialog.
                if (prefs_maps.isOpenThisMap(tasks) && !"".equals(mapProvider))
                    etap_2.openMapEntry(mapProvider, tasks);
                else
                    etap_2.showMapDialog(tasks);
            }
            if (cursor != null)
                cursor.close();
        }
        if (zayavkaRadio.isChecked())
        {
            Intent i = new Intent(tasks.getApplicationContext(), seller_zayavka_v2.class);
            i.putExtra("cod_clients_tt", clientCode);
            tasks.startActivity(i);
            // The tasks screen finishes right after starting the order screen, so it leaves the
            // back stack.
            tasks.finish();
        }
    }
}
