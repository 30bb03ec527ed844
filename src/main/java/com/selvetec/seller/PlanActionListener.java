/*
 * Runs the action picked in the seller_plan dialog for one plan row, testing each radio button on
 * its own. The map choices load the outlet's coordinates into static fields of the map screens and
 * open a map or Google Maps navigation. The order choice opens seller_zayavka_v2. The schedule
 * choice gathers visit times and an open task for showTradeInfoDialog. The remaining two show the
 * meet-date dialog or start StatusDocumentsTask.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RadioButton;

import com.selvetec.sync.StatusDocumentsTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2;
import com.selvetec.traker.etap_2_map;
import com.selvetec.traker.etap_2_newopenmap;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_maps;
import com.selvetec.traker.prefs_trade;

import java.util.Date;
import java.util.TimeZone;

final class PlanActionListener implements DialogInterface.OnClickListener {
    final seller_plan owner;
    /**
     * The radio buttons are read only when the dialog button is pressed, so their checked state at
     * that moment decides the action.
     */
    private final RadioButton mapRadio;
    private final RadioButton navigatorRadio;
    private final RadioButton openMapRadio;
    private final String clientCode;
    private final RadioButton orderRadio;
    private final RadioButton scheduleRadio;
    private final int planId;
    private final String clientName;
    private final RadioButton detailsRadio;
    private final RadioButton syncRadio;

    PlanActionListener(seller_plan owner, RadioButton mapRadio,
            RadioButton navigatorRadio, RadioButton openMapRadio,
            String clientCode, RadioButton orderRadio,
            RadioButton scheduleRadio, int planId, String clientName,
            RadioButton detailsRadio, RadioButton syncRadio) {
        this.owner = owner;
        this.mapRadio = mapRadio;
        this.navigatorRadio = navigatorRadio;
        this.openMapRadio = openMapRadio;
        this.clientCode = clientCode;
        this.orderRadio = orderRadio;
        this.scheduleRadio = scheduleRadio;
        this.planId = planId;
        this.clientName = clientName;
        this.detailsRadio = detailsRadio;
        this.syncRadio = syncRadio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String qry;

        if ((this.mapRadio.isChecked()) || (this.navigatorRadio.isChecked())
                || (this.openMapRadio.isChecked())) {
            qry = "SELECT longitude,latitude,adress_full,name FROM clients_tt WHERE cod=?;";
            SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
            // String.valueOf turns a null code into the text "null" rather than passing a null
            // argument.
            Cursor c = db.rawQuery(qry, new String[] { String.valueOf(this.clientCode) });
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                // Before API 29 the older map screen's fields are set too; the newer map screen's
                // fields are set on every version.
                if (Build.VERSION.SDK_INT < 29) {
                    etap_2_map.mapType = -8;
                    // Column 1 is latitude and column 0 is longitude, so latitude comes first here
                    // and in the geo URIs.
                    etap_2_map.centerLatitude = c.getDouble(1);
                    etap_2_map.centerLongitude = c.getDouble(0);
                    etap_2_map.mapTitle = this.owner.date;
                }
                etap_2_newopenmap.objectId = -8;
                etap_2_newopenmap.latitude = c.getDouble(1);
                etap_2_newopenmap.longitude = c.getDouble(0);
                etap_2_newopenmap.lastMessage = this.owner.date;

                etap_2.defaultGeoUri = "geo:" + Double.toString(c.getDouble(1)) + "," +
                        Double.toString(c.getDouble(0)) + "?z=17";

                // The open-map choice overrides the type ids just set, so the map screens see -66
                // instead of -8.
                if (this.openMapRadio.isChecked()) {
                    etap_2_map.mapType = -66;
                    etap_2_newopenmap.objectId = -66;
                }
                if (this.navigatorRadio.isChecked()) {
                    // Builds geo:lat,lon?q=lat,lon(name+address)&z=17, which puts a labelled
                    // marker on the outlet. The intent is limited to the Google Maps package.
                    Uri uri = Uri.parse("geo:" + Double.toString(c.getDouble(1))
                            + "," + Double.toString(c.getDouble(0)) + "?q="
                            + Double.toString(c.getDouble(1)) + ","
                            + Double.toString(c.getDouble(0)) + "("
                            + c.getString(3) + "+"
                            + c.getString(2) + ")&z=17");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setPackage("com.google.android.apps.maps");
                    this.owner.startActivity(intent);
                } else {
                    String oldName = prefs_maps.getOpenThisMapName(this.owner);
                    // The remembered map name is opened directly only when the option is on and
                    // the name is not empty; otherwise the user picks a map.
                    if ((prefs_maps.isOpenThisMap(this.owner))
                            && (!"".equals(oldName))) {
                        etap_2.openMapEntry(oldName, this.owner);
                    } else {
                        etap_2.showMapDialog(this.owner);
                    }
                }
            }
            if (c != null)
                c.close();
        }

        if (this.orderRadio.isChecked()) {
            // When cost accounting is on, an order needs an active route. A negative route id
            // shows a prompt and returns, skipping every later action.
            if ((prefs_trade.useCostAccounting(this.owner))
                    && (TradeDb.getActiveRouteId() < 0)) {
                AppUtils.showMessage(
                        this.owner,
                        this.owner.getString(R.string.select_app) + ": "
                                + this.owner.getString(R.string.start_route)
                                + "!", true);
                return;
            } else {
                Intent orderActivity = new Intent(
                        this.owner.getApplicationContext(),
                        seller_zayavka_v2.class);
                orderActivity.putExtra("cod_clients_tt", this.clientCode);
                this.owner.startActivity(orderActivity);
                // The plan screen is closed, so the order screen takes its place.
                this.owner.finish();
            }

        }

        if (this.scheduleRadio.isChecked()) {
            long tzOffset;
            tzOffset = 0L;
            // tzOffset is the device's raw offset minus Kiev's current offset, in seconds. For a
            // device at UTC+3 (10800000 ms), Kiev in winter is 7200000, giving 3600. In summer
            // Kiev adds 3600000 DST, giving 0. Other server indexes keep 0.
            if (home.serverIndex == 36) {
                TimeZone timeZoneKiev = TimeZone.getTimeZone("Europe/Kiev");
                int currentOffset = TimeZone.getDefault().getRawOffset();
                int kievOffset = timeZoneKiev.getRawOffset();

                int dstOffset = 0;
                if (timeZoneKiev.inDaylightTime(new Date(System
                        .currentTimeMillis()))) {
                    dstOffset = timeZoneKiev.getDSTSavings();
                }
                tzOffset = ((currentOffset - (kievOffset + dstOffset)) / 1000);
            }

            // Each stored time is shifted by -tzOffset seconds and then to local time, for example
            // "-3600 seconds" in the winter case. Concatenating with a missing time yields null,
            // which IFNULL turns into "~".
            qry = "SELECT IFNULL(strftime('%H:%M',datetime(pFromTime,'" +
                    (-tzOffset) +
                    " seconds'),'localtime')||' - '||strftime('%H:%M',datetime(pToTime,'" +
                    (-tzOffset) +
                    " seconds'),'localtime'),'~') FROM plan_log WHERE fid="
                    + Integer.toString(this.planId);

            String tm = AppUtils.queryString(AppUtils.tradeDbHelper, qry);

            // sqlEscapeString quotes the code, so an apostrophe in it does not end the literal.
            qry = "SELECT message FROM trade_task WHERE tt_code=" +
                    DatabaseUtils.sqlEscapeString(String.valueOf(this.clientCode)) +
                    " AND finish_date IS NULL LIMIT 1";
            String taskMsg = AppUtils.queryString(AppUtils.tradeDbHelper, qry);
            qry = "SELECT * FROM clients_tt WHERE cod=?;";
            SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
            Cursor c = db.rawQuery(qry, new String[] { String.valueOf(this.clientCode) });
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                // Columns are looked up by name because SELECT * leaves their order to the table
                // definition.
                seller_plan.showTradeInfoDialog(this.owner,
                        c.getString(c.getColumnIndex("cod")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("tradenet_cod")),
                        c.getString(c.getColumnIndex("adress_full")),
                        Double.valueOf(c.getDouble(c
                                .getColumnIndex("longitude"))),
                        Double.valueOf(c.getDouble(c
                                .getColumnIndex("latitude"))), Double
                                .valueOf(c.getDouble(c.getColumnIndex("radius"))),
                        c.getString(c.getColumnIndex("comment")),
                        this.clientName, tm, taskMsg);
            }
            if ((c != null) && (!c.isClosed()))
                c.close();
        }

        if (this.detailsRadio.isChecked()) {
            // Passes the plan's current date string along with the client code and name.
            seller_plan.showMeetDateDialog(this.owner, this.clientCode, this.clientName,
                    this.owner.date);
        }
        if (this.syncRadio.isChecked()) {
            StatusDocumentsTask statusLoader = new StatusDocumentsTask(
                    this.owner, true, this.clientCode);

            // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
            // serial executor.
            statusLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        }
    }
}
