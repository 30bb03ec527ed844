/*
 * Responds to a tap on a child row of the trip activity's expandable list. It reads that row from
 * the adapter's cursor and copies its id and coordinates into static fields of the service, report
 * and map classes. It then builds a geo URI and opens the object menu for the row's text column.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener
        implements ExpandableListView.OnChildClickListener {

    /**
     *  Trip activity.
     */
    final etap_2 tripActivity;

    /**
     *  Конструктор листенера.
     *  @param anActivity Trip activity.
     */
    ChildClickListener (final etap_2 anActivity) {

        this.tripActivity = anActivity;
    }// ChildListener

    /**
     *  Обработчик клика по позиции.
     *  @param parent Родительская группа список.
     *  @param v Вью точки.
     *  @param groupPosition Позиция группы.
     *  @param childPosition Позиция дочернего номера.
     *  @param id Ид строки.
     */
    @Override
    public final boolean onChildClick (final ExpandableListView parent,
            final View v, final int groupPosition,
            final int childPosition, final long id) {

        try {
            final Cursor cur = ((GroupCursorAdapter) this.tripActivity.contactListView
                    .getExpandableListAdapter()).getChild(groupPosition,
                    childPosition);
                // Column 0 holds the row id, and the same value seeds the request time, the report
                // id and the map object ids below.
                etap_2_service.lastRequestTime = cur.getInt(0);
                etap_2_report.reportId = cur.getInt(0);

            // The etap_2_map fields are filled only below API level 29, while the
            // etap_2_newopenmap fields are filled on every level.
            if(Build.VERSION.SDK_INT < 29) {
                etap_2_map.mapType = cur.getInt(0);
                etap_2_map.centerLatitude = cur.getDouble(5);
                etap_2_map.centerLongitude = cur.getDouble(4);
            }

                etap_2_newopenmap.objectId = cur.getInt(0);
                etap_2_newopenmap.latitude = cur.getDouble(5);
                etap_2_newopenmap.longitude = cur.getDouble(4);
                // Column 5 is used as latitude and column 4 as longitude; for 55.75 and 37.62 this
                // gives geo:55.75,37.62?z=17.
                etap_2.defaultGeoUri = "geo:" + Double.toString(cur.getDouble(5)) +
                                           "," + Double.toString(cur.getDouble(4)) + "?z=" + "17";

                final String tvad = cur.getString(1);

                etap_2.showObjectMenu(this.tripActivity, tvad);


        } catch (Exception e) {
            // Any failure, such as an adapter that is not a GroupCursorAdapter, is only logged,
            // and the method still returns false, so the click is not reported as handled.
            gps_service.sendLog("Ош. клика на списке: " + e.getLocalizedMessage(), 0);

        }
        return false;
    }// onChildClick
}
