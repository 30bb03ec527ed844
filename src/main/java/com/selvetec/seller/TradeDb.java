/*
 * Reads and writes the local trade tables for expense routes, client visits, outlets, goods,
 * monitoring records and upload logs, and builds an XML upload descriptor and a maps directions
 * intent. A route counts as active when the newest cost_route row has a null fTime. startRoute
 * inserts such a row, saveRoutePoint adds points keyed by its fid, and finishRoute stamps fTime.
 * showCostDialog returns without showing anything when getActiveRoute finds no active route.
 * Visits follow the same pattern in trade_log: startTradeVisit inserts a row and reads it back
 * through getLastVisit, and stopTradeVisit stamps fTime and appends to the comment. Cell ids from
 * gps_service are stored with a visit as a semicolon list, which getCellsOfVisit parses back.
 */
package com.selvetec.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvetec.seller.model.ActiveRoute;
import com.selvetec.seller.model.Label;
import com.selvetec.seller.model.Offer;
import com.selvetec.seller.model.Reservation;
import com.selvetec.seller.model.Seller;
import com.selvetec.sync.UploadItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers over the local tables held by AppUtils.tradeDbHelper. Failures are logged through
 * gps_timer.logAsync and returned as null, -1, false or an empty result instead of being thrown.
 */
public final class TradeDb
{
    /**
     * Returns the fid of the newest cost_route row while its fTime is still null. Otherwise it
     * returns -1, including when the table is empty or the query fails. Only the highest fid is
     * checked, so an older row with a null fTime is never reported here.
     */
    public static int getActiveRouteId()
    {
        int routeId = -1;
        Cursor c = null;
        
        try
        {
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT fid, fTime FROM cost_route ORDER BY fid DESC LIMIT 1", null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                // A non-null fTime means finishRoute already closed this route, so routeId stays
                // -1.
                if (c.isNull(1))
                {
                    routeId = c.getInt(0);
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. routeActiveId: " + e.getLocalizedMessage(), 0);
        }
        
        // The cursor is closed after the try block so that both the success path and the exception
        // path release it.
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return routeId;
    }
    
    /**
     * Inserts a trade_log row stamped with SQLite's datetime('now') and returns the newest visit
     * through getLastVisit, or null on failure. Client code, comment and cell list are bound
     * parameters. Trade type, GPS flag and coordinates are written into the SQL text. gpsXY[0] is
     * stored as longitude and gpsXY[1] as latitude. When gpsXY is null or has fewer than two
     * items, both are stored as 0.
     */
    public static Reservation startTradeVisit(final String clientCod, final int tradeType, final String comment, final boolean gpsFix, final double[] gpsXY)
    {
        Reservation res = null;
        
        try
        {
            String cellList = "";
            // A history of 101 and 205 becomes "101;205;". getCellsOfVisit accepts the trailing
            // separator because split drops trailing empty pieces. Each item is cast to Integer,
            // so any other type throws, is logged, and no row is inserted.
            if (gps_service.cellHistory != null && gps_service.cellHistory.size() > 0)
            {
                for (Object cellId : gps_service.cellHistory)
                {
                    cellList += Integer.toString((Integer) cellId) + ";";
                }
            }
            
            String longitude = "0";
            String latitude = "0";
            
            if (gpsXY != null && gpsXY.length > 1)
            {
                longitude = Double.toString(gpsXY[0]);
                latitude = Double.toString(gpsXY[1]);
            }
            
            String sql = "INSERT INTO trade_log " +
                "(sTime,cod_clients_tt,id_trade_type,comment,cell_list,is_gps,longitude,latitude) " + 
                "VALUES(datetime('now'),?," + Integer.toString(tradeType) + ",?,?," +
                (gpsFix ? "1" : "0") + "," + longitude + "," + latitude + ")";
            
            // String.valueOf turns a null clientCod or comment into the text "null" rather than
            // SQL NULL. As a result, the comment stored here is never NULL, which keeps the later
            // comment||? append in stopTradeVisit from yielding NULL.
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(clientCod), String.valueOf(comment), cellList });
            
            gps_timer.logAsync("Cтарт ТТ Код=" + clientCod, 0);
            // getLastVisit reads the row with the highest fid, normally the one just inserted. It
            // can still return null for a client without a trade network code, so a successful
            // insert does not guarantee a non-null result.
            res = getLastVisit();
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. setStartZayavka: " + e.getLocalizedMessage(), 0);
        }
        
        return res;
    }
    
    /**
     * Scans every clients_tt row with a positive radius and keeps the code of the row closest to
     * currentXY, using AppUtils.distance from index 0 and index 1 to the row's longitude and
     * latitude. When onlyInRadius is true, a row counts only if its distance is below that row's
     * own radius. When it is false, every row counts. Returns null when no row qualifies or the
     * query fails.
     */
    public static String findNearestClientCode(final double[] currentXY, final boolean onlyInRadius)
    {
        String clientCode = null;
        Cursor c = null;
        
        try
        {
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT longitude,latitude,cod,radius FROM clients_tt WHERE radius>0", null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                // minDist starts at Integer.MAX_VALUE, so the first qualifying row replaces it for
                // any distance below that value.
                double curDist, minDist = Integer.MAX_VALUE;
                for (int i = 0; i < c.getCount(); i++)
                {
                    curDist = AppUtils.distance(currentXY[0], currentXY[1], c.getDouble(0), c.getDouble(1));
                    
                    // With radius 100, a distance of 80 qualifies and a distance of 120 is skipped
                    // unless onlyInRadius is false.
                    if (curDist < c.getDouble(3) || !onlyInRadius)
                    {
                        if (curDist < minDist)
                        {
                            minDist = curDist;
                            clientCode = c.getString(2);
                        }
                        
                        // This logs the best code so far, which can be an earlier, closer row's
                        // code when the current row is in range but farther away.
                        gps_timer.logAsync("В радиусе ТТ: " + clientCode, 0);
                    }
                    
                    c.moveToNext();
                }
                
                if (clientCode != null)
                {
                    gps_timer.logAsync("Выбрана ТТ: " + clientCode, 0);
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getTTCodByXY: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null)
        {
            c.close();
        }
        
        return clientCode;
    }
    
    /**
     * Opens a maps directions view through the clients planned for the given day. Plan rows are
     * ordered by info, then pFromTime, then client name. Returns silently when day is null or no
     * planned client matches. The origin is the device's last location when fromCurrentLocation is
     * set and a location exists. Otherwise the first planned client becomes the origin. Every
     * point is written as latitude, then longitude.
     */
    public static void openRouteInMaps(final Context context, final String day, final boolean fromCurrentLocation)
    {
        if (day == null) return;
        
        String sql = "SELECT tt.name, tt.latitude, tt.longitude " + 
            "FROM plan_log AS pl LEFT JOIN clients_tt AS tt ON tt.cod = pl.cod_clients_tt " + 
            "WHERE tt.fid>0 AND pl.pTime=" + DatabaseUtils.sqlEscapeString(day) + " ORDER BY pl.info,pl.pFromTime,tt.name";
        
        String[][] fields = AppUtils.queryTable(AppUtils.tradeDbHelper, sql);
        if (fields.length == 0) return;
        
        int index = 0;
        String url = "";
        if (fromCurrentLocation)
        {
            double[] gpsStart = AppUtils.getLastLocation(context);
            if (gpsStart != null)
            {
                // Index 1 is written before index 0, matching the latitude-then-longitude order
                // used for the planned rows below.
                url += "origin=" + gpsStart[1] + "," + gpsStart[0];
            }
        }
        
        // When no location was added, the first row becomes the origin and index advances so that
        // row is not repeated as a waypoint.
        if (url.length() == 0)
        {
            url += "origin=" + fields[index][1] + "," + fields[index][2];
            index++;
        }
        
        // Waypoints run from index to the second-to-last row, and the last row is always the
        // destination. For example, 4 rows without a location give origin row0, waypoints
        // row1|row2 and destination row3. A single row without a location makes row0 both origin
        // and destination with no waypoints.
        for (int i = index; i < fields.length - 1; i++)
        {
            if (i == index)
            {
                url += "&waypoints=" + fields[i][1] + "," + fields[i][2];
            }
            else
            {
                url += "|" + fields[i][1] + "," + fields[i][2];
            }
        }
        
        url += "&destination=" + fields[fields.length - 1][1] + "," + fields[fields.length - 1][2];
        
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&" + url)));
    }
    
    /**
     * Shows the expense-entry dialog for the active route and does nothing when no route is
     * active. rideType 1 with region 1 uses cost_dialog_01, rideType 1 with region 2 or more uses
     * cost_dialog_02, and rideType 2 uses cost_dialog_03. Any other pair, such as rideType 1 with
     * region 0 or rideType 3, shows an error message instead. The title gets a return or to-point
     * suffix depending on isReturn.
     */
    public static void showCostDialog(final Context context, final String clientCod, final boolean isReturn, final boolean mandatory)
    {
        final ActiveRoute route = getActiveRoute();
        if (route == null) return;
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = null;
        
        if (route.rideType == 1 && route.region == 1)
        {
            dialogView = inflater.inflate(R.layout.cost_dialog_01, null);
        }
        
        if (route.rideType == 1 && route.region >= 2)
        {
            dialogView = inflater.inflate(R.layout.cost_dialog_02, null);
        }
        
        if (route.rideType == 2)
        {
            dialogView = inflater.inflate(R.layout.cost_dialog_03, null);
        }
        
        if (dialogView == null)
        {
            AppUtils.showMessage(context, "Ошибка системы, обратитесь к администратору!", true);
            return;
        }
        
        // Only layouts that contain the fuel-price field get it prefilled, using the value stored
        // in prefs_trade.
        if (dialogView.findViewById(R.id.editTextCostLiterFuel) != null)
        {
            ((EditText)dialogView.findViewById(R.id.editTextCostLiterFuel)).setText(Float.toString(prefs_trade.getFuelCost(context)));
        }
        
        String title = context.getString(R.string.cost_accounting);
        if (isReturn)
        {
            title += " (" + context.getString(R.string.return_).toLowerCase() + ")";
        }
        else
        {
            title += " (" + context.getString(R.string.to_point).toLowerCase() + ")";
        }
        
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setView(dialogView);
        
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final CostDialogListener costListener = new CostDialogListener(imm, dialogView, context, route, clientCod, isReturn);
        
        // A mandatory dialog offers only a neutral OK button and cannot be dismissed with back.
        // Otherwise, OK, Cancel and back-press cancellation each get a listener.
        if (mandatory)
        {
            alert.setNeutralButton(android.R.string.ok, costListener);
            alert.setCancelable(false);
        }
        else
        {
            alert.setPositiveButton(android.R.string.ok, costListener);
            alert.setNegativeButton(android.R.string.cancel, new SoftInputDismissListener(imm, context));
            alert.setOnCancelListener(new SoftInputCancelListener(imm, context));
        }
        
        alert.show();
        // The soft keyboard is forced open right after show so the cost fields can be typed into
        // at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    
    /**
     * Stamps fTime on a cost_route row, after which getActiveRoute and getActiveRouteId stop
     * reporting it. Passing -1 targets the current active route. When no route is active, the id
     * stays -1 and the UPDATE matches no row, yet true is still returned. True means only that the
     * statement ran, not that a row changed.
     */
    public static boolean finishRoute(int routeId)
    {
        boolean result = false;
        if (routeId == -1)
        {
            routeId = getActiveRouteId();
        }
        
        try
        {
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE cost_route SET fTime=datetime('now') WHERE fid=" + Integer.toString(routeId));
            result = true;
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. routeFinish: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Appends a cost_route_points row linked to routeId by route_id and stamped with
     * datetime('now'). Route id and the three numbers are written into the SQL text through
     * Integer.toString and Double.toString. Returns false and logs when the statement fails.
     */
    public static boolean saveRoutePoint(final int routeId, final double routeCost, final double mileage, final double fuelCost, final String clientCod, final String costComment)
    {
        boolean result = false;
        
        try
        {
            String cod = null;
            String cmt = null;
            
            // Unlike the String.valueOf calls elsewhere, a null client code or comment stays null
            // here and is bound as SQL NULL.
            if (clientCod != null)
            {
                cod = clientCod;
            }
            
            if (costComment != null)
            {
                cmt = costComment;
            }
            
            String sql = "INSERT INTO cost_route_points (route_id,pTime,route_cost,mileage,fuel_cost,cod_clients_tt,comment) " + 
                "VALUES (" + Integer.toString(routeId) + ",datetime('now')," + Double.toString(routeCost) + "," + Double.toString(mileage) + "," + 
                Double.toString(fuelCost) + ",?,?)";
            
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql, new Object[] { cod, cmt });
            result = true;
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. routeSaveCost: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Inserts a new cost_route row with fTime unset. The new row gets the highest fid, so the
     * lookups that read only the newest row report it as the active route from now on.
     */
    public static boolean startRoute(final int rideType, final int region)
    {
        boolean result = false;
        
        try
        {
            String sql = "INSERT INTO cost_route (sTime,rideType,region) " + 
                "VALUES (datetime('now')," + Integer.toString(rideType) + "," + Integer.toString(region) + ")";
            
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql);
            result = true;
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. routeStart: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Sets fTime on the trade_log row with fid visitId and appends break_info to its existing
     * comment through SQLite's || operator. A null break_info is appended as the text "null". True
     * is returned even when no row has that fid.
     */
    public static boolean stopTradeVisit(final int visitId, final String break_info)
    {
        boolean result = false;
        
        try
        {
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE trade_log SET fTime=datetime('now'), comment=comment||? WHERE fid=" + Integer.toString(visitId),
                new Object[] { String.valueOf(break_info) });
            result = true;
            gps_timer.logAsync("Стоп ТТ ID=" + Integer.toString(visitId), 0);
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getStopZayavkaId: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Records an upload in cost_route_ab_log with the uploaded item's code and prefix. cTime comes
     * from the matching photo_log row's pTime, read as epoch seconds. When no photo row matches
     * item.path, cTime falls back to the current time. For example, a photo value of 1000 becomes
     * datetime(1000,'unixepoch'). uTime is always the current time.
     */
    public static boolean uploadAbLog(final UploadItem item)
    {
        boolean result = false;
        
        try
        {
            String photoTime = AppUtils.queryString(AppUtils.tradeDbHelper, "SELECT strftime('%s',pTime) FROM photo_log WHERE pPath=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.path)));
            String time = (photoTime == null) ? "datetime('now')" : "datetime(" + photoTime + ",'unixepoch')";
            
            // A null prefix is replaced on the item itself, so the caller's UploadItem is also
            // changed to an empty string.
            if (item.prefix == null) item.prefix = "";
            
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO cost_route_ab_log (cTime,uTime,cod_clients_tt,comment) " + 
                "VALUES (" + time + ",datetime('now'),?,?)", new Object[] { String.valueOf(item.code), item.prefix });
            
            result = true;
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош.abUploadLog: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Returns the sorted distinct trade network codes, either for the client of one visit when
     * visitId is positive or for all clients. NULL and empty codes are shown as the without_net
     * label. DISTINCT treats NULL and '' as different values, so that label can appear twice.
     * Returns an empty array, not null, when nothing is found or the query fails.
     */
    public static String[] getTradeNetList(final Context context, final int visitId)
    {
        Cursor c = null;
        String sql;
        List<String> addrLst = new ArrayList<String>();
        
        try
        {
            if (visitId > 0) // подбираем список сетей из старта ТТ
            {
                sql = "SELECT DISTINCT clients_tt.tradenet_cod " + 
                    "FROM trade_log LEFT JOIN clients_tt ON clients_tt.cod = trade_log.cod_clients_tt " + 
                    "WHERE trade_log.fid = " + Integer.toString(visitId) + " ORDER BY clients_tt.tradenet_cod ASC";
            }
            else
            {
                sql = "SELECT DISTINCT tradenet_cod FROM clients_tt ORDER BY tradenet_cod ASC";
            }
            
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++)
                {
                    if (c.isNull(0) || c.getString(0).length() == 0)
                        addrLst.add(context.getString(R.string.without_net));
                    else
                        addrLst.add(c.getString(0));
                    
                    c.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getTradeNetZayavka: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null) c.close();
        
        return addrLst.toArray(new String[addrLst.size()]);
    }
    
    /**
     * Returns the sorted addresses of clients in one trade network. A tradeNet starting with the
     * without_net label selects clients whose network code is empty or NULL. A positive visitId
     * replaces both the query and its arguments with the single client of that visit. Returns null
     * rather than an empty array when nothing is found. A null tradeNet throws inside the try, is
     * logged, and also yields null.
     */
    public static String[] getClientAddresses(final Context context, final String tradeNet, final int visitId)
    {
        Cursor c = null;
        String[] addrLst = null;
        String sql;
        String[] args = null;
        List<String> tmp = new ArrayList<String>();
        
        try
        {
            if (tradeNet.startsWith(context.getString(R.string.without_net)))
            {
                sql = "SELECT DISTINCT adress_full,cod FROM clients_tt WHERE tradenet_cod='' OR tradenet_cod IS NULL ORDER BY adress_full ASC";
            }
            else
            {
                sql = "SELECT DISTINCT adress_full,cod FROM clients_tt WHERE tradenet_cod=? ORDER BY adress_full ASC";
                args = new String[] { tradeNet };
            }
            
            if (visitId > 0) // подбираем список адресов из старта ТТ
            {
                sql = "SELECT DISTINCT clients_tt.adress_full,clients_tt.cod " + 
                    "FROM trade_log LEFT JOIN clients_tt ON clients_tt.cod = trade_log.cod_clients_tt " + 
                    "WHERE trade_log.fid = " + Integer.toString(visitId) + " ORDER BY clients_tt.adress_full ASC";
                args = null;
            }
            
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++)
                {
                    // A client with an empty address is listed as the without_address label
                    // followed by its code in brackets, for example "<label> [C17]". Rows with
                    // neither an address nor a code are skipped.
                    if (!c.isNull(0) && c.getString(0).length() > 0)
                    {
                        tmp.add(c.getString(0));
                    }
                    else
                    {
                        if (!c.isNull(1))
                        {
                            tmp.add(context.getString(R.string.without_address) + " [" + c.getString(1) + "]");
                        }
                    }
                    
                    c.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getTTZayavka: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null) c.close();
        
        if (tmp.size() != 0)
            addrLst = tmp.toArray(new String[tmp.size()]);
        
        return addrLst;
    }
    
    /**
     * Returns the GUIDs of goods whose ParGoodGuid equals codeGoodPar, or an empty array when
     * there are none or the query fails. A null argument is matched as the text "null".
     */
    public static String[] getLinkedGoods(final String codeGoodPar)
    {
        String[] goods = new String[0];
        Cursor c = null;
        
        try
        {
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT GUID FROM goods WHERE ParGoodGuid=?", new String[] { String.valueOf(codeGoodPar) });
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                goods = new String[c.getCount()];
                for (int i = 0; i < c.getCount(); i++)
                {
                    goods[i] = c.getString(0);
                    c.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getLinkedGoods: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return goods;
    }
    
    /**
     * Builds UPDATE statements for up to 100 rows whose updateIndexKey value differs from
     * emptyColumn. Each statement writes the row's current updateIndexKey value back onto the row
     * matched by all updateKeys values. Table and column names go in as given, while values are
     * escaped. emptyColumn is raw SQL text, either a literal or a column name. Rows with a NULL
     * updateIndexKey are excluded because a comparison with NULL is never true.
     */
    public static String[] buildSaveCurrentValues(final String table, final String updateIndexKey, final String[] updateKeys, final String emptyColumn)
    {
        String[] result = new String[0];
        Cursor c = null;
        
        try
        {
            String sql = "SELECT " + updateIndexKey + "," + TextUtils.join(",", updateKeys) + " FROM " + table + " WHERE " + updateIndexKey + "<>" + emptyColumn + " LIMIT 100";
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                result = new String[c.getCount()];
                for (int i = 0; i < c.getCount(); i++)
                {
                    // For example, table goods with index qty, keys {GUID}, emptyColumn 0 and a
                    // row where qty is 5 and GUID is ABC yields: UPDATE goods SET qty='5' WHERE
                    // GUID='ABC'. A NULL key value becomes the quoted text 'null'.
                    result[i] = "UPDATE " + table + " SET " + updateIndexKey + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(c.getString(0))) + " WHERE ";
                    for (int j = 0; j < updateKeys.length; j++)
                    {
                        result[i] += updateKeys[j] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(c.getString(c.getColumnIndex(updateKeys[j]))));
                        if (j < updateKeys.length - 1)
                        {
                            result[i] += " AND ";
                        }
                    }
                    
                    c.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош.saveCurrentValues: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return result;
    }
    
    /**
     * Applies the same newest-row, null-fTime rule as getActiveRouteId and returns the fid,
     * rideType and region as an ActiveRoute. Returns null when no route is active or the query
     * fails.
     */
    public static ActiveRoute getActiveRoute()
    {
        ActiveRoute route = null;
        Cursor c = null;
        
        try
        {
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT fid, fTime, rideType, region FROM cost_route ORDER BY fid DESC LIMIT 1", null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                if (c.isNull(1))
                {
                    route = new ActiveRoute(c.getInt(0), c.getInt(2), c.getInt(3));
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. routeActive: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return route;
    }
    
    /**
     * Serializes an UploadItem into a UTF-8 XML document rooted at file, with the upload attribute
     * set to the current device-local time. Absent values leave their element empty instead of
     * dropping it. A kind of 0 or below also gives an empty task element. The imei element carries
     * gps_service.lastStatus. Returns null when serialization fails.
     */
    public static String buildUploadXml(final UploadItem item)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String result = null;
        
        try
        {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            
            serializer.startTag("", "file");
            serializer.attribute("", "upload", formatter.format(new Date()));
            
            serializer.startTag("", "tt");
            if (item.code != null) serializer.text(item.code);
            serializer.endTag("", "tt");
            
            serializer.startTag("", "good");
            if (item.note != null) serializer.text(item.note);
            serializer.endTag("", "good");
            
            serializer.startTag("", "task");
            if (item.kind > 0) serializer.text(Integer.toString(item.kind));
            serializer.endTag("", "task");
            
            serializer.startTag("", "imei");
            if (gps_service.lastStatus != null) serializer.text(gps_service.lastStatus);
            serializer.endTag("", "imei");
            
            serializer.startTag("", "dt");
            // item.timestamp is in seconds. Multiplying by 1000L keeps the arithmetic in long so
            // that large second counts do not overflow int.
            serializer.text(formatter.format(new Date(item.timestamp * 1000L)));
            serializer.endTag("", "dt");
            
            serializer.startTag("", "comment");
            if (item.prefix != null) serializer.text(item.prefix);
            serializer.endTag("", "comment");
            
            serializer.startTag("", "src");
            serializer.text(item.path);
            serializer.endTag("", "src");
            
            serializer.endTag("", "file");
            serializer.endDocument();
            
            result = writer.toString();
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. buildUploadXml: " + e.getLocalizedMessage(), 0);
        }
        
        return result;
    }
    
    /**
     * Returns the monitoring GUID for this client for the current day and inserts a new one when
     * none exists. A new GUID is a random UUID in upper case. The day is compared by formatting
     * both DT and 'now' as day.month.year in SQLite, which keeps the two consistent for rows
     * inserted here with datetime('now'). Returns null when the lookup or the insert fails.
     */
    public static String getMonitoringGuid(final String clientCod)
    {
        String result = null;
        Cursor c = null;
        
        try
        {
            String sql = "SELECT GUID FROM monitoring WHERE TT_COD=? AND strftime('%d.%m.%Y',DT)=strftime('%d.%m.%Y','now')";
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(clientCod) });
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                result = c.getString(0);
            }
            
            if (result == null)
            {
                UUID uid = UUID.randomUUID();
                String guid = uid.toString().toUpperCase();
                
                String inserSql = "INSERT INTO monitoring (GUID, DT,TT_COD) VALUES (?,datetime('now'),?)";
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL(inserSql, new Object[] { guid, String.valueOf(clientCod) });
                result = guid;
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getMonitoringGUID: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return result;
    }

    /**
     * Parses the semicolon-separated cell_list of one trade_log row into integers. For example,
     * "101;205;" gives [101, 205]. Pieces that do not parse are skipped silently. An empty list is
     * returned when the row is missing, the column is NULL or the query fails.
     */
    public static List<Integer> getCellsOfVisit(final int startVisitId)
    {
        Cursor c = null;
        List<Integer> cells = new ArrayList<Integer>();
        try
        {
            String sql = "SELECT cell_list FROM trade_log WHERE fid = " + Integer.toString(startVisitId);
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                if (!c.isNull(0))
                {
                    String list = c.getString(0);
                    String[] tmp = list.split(";");
                    for (int i = 0; i < tmp.length; i++)
                    {
                        try
                        {
                            cells.add(Integer.parseInt(tmp[i]));
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getCellsZayavka: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null)
        {
            c.close();
        }
        
        return cells;
    }

    /**
     * Reads the newest trade_log row with its client, trade network and trade type, and builds a
     * Reservation from it. The column numbers in the query comments are the indexes used below.
     * Returns null when the row does not qualify, when the table is empty or when the query fails.
     */
    public static Reservation getLastVisit()
    {
        Reservation result = null;
        Cursor c = null;
        
        try
        {
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT " +
                "tradenet.fid, " +              // 0
                "tradenet.cod, " +              // 1
                "tradenet.name, " +             // 2
                "clients_tt.fid, " +            // 3
                "trade_log.cod_clients_tt, " +  // 4
                "clients_tt.adress_full, " +    // 5
                "clients_tt.longitude, " +      // 6
                "clients_tt.latitude, " +       // 7
                "clients_tt.radius, " +         // 8
                "trade_log.fid, " +             // 9
                "trade_log.id_trade_type, " +   // 10
                "strftime('%s', trade_log.sTime), " + //11
                "strftime('%s', trade_log.fTime), " + //12
                "strftime('%s','now')-strftime('%s',sTime), " +         //13 - seconds since start
                "clients_tt.comment, " +        //14 - client note
                "trade_type.name, " +           //15 - trade type name
                "clients_tt.name " +            //16 - Client name
                "FROM trade_log LEFT JOIN clients_tt ON clients_tt.cod=trade_log.cod_clients_tt " +
                "LEFT JOIN tradenet ON tradenet.cod=clients_tt.tradenet_cod " +
                "LEFT JOIN trade_type ON trade_type.fid=trade_log.id_trade_type " +
                "ORDER BY trade_log.fid DESC LIMIT 1", null);
            
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                // A visit qualifies when its client has a trade network code or its client code
                // contains "dinner". The isNull check comes first, so the contains check runs only
                // for clients without a network.
                if (!c.isNull(1) || c.getString(4).contains("dinner"))
                {
                    Seller net = new Seller(c.getInt(0), c.getString(1), c.getString(2));
                    Offer offer = new Offer(c.getInt(3), c.getString(4), net, c.getString(16), c.getString(5), c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getString(14));
                    Label lbl = new Label(c.getInt(10), c.getString(15));
                    
                    // sTime and fTime are passed as epoch seconds. When the Reservation reports
                    // ttlMillis of 0, startedAt is set on the elapsedRealtime clock to now minus
                    // column 13's seconds. For example, 90 seconds since sTime gives
                    // elapsedRealtime() minus 90000.
                    result = new Reservation(c.getInt(9), offer, lbl, c.getLong(11), c.getLong(12));
                    if (result.ttlMillis == 0)
                    {
                        result.startedAt = SystemClock.elapsedRealtime() - c.getInt(13) * 1000;
                    }
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getLastZayavka: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null && !c.isClosed())
        {
            c.close();
        }
        
        return result;
    }
    
    /**
     * Reports whether the client's trade network name ends with two asterisks. In LIKE, an
     * asterisk is not a wildcard, so '%**' matches the two literal characters. A null code returns
     * false without querying. COUNT(*) always yields one row, so moveToFirst always has a row to
     * read.
     */
    public static boolean isVipClient(final String clientCod)
    {
        boolean vip = false;
        if (clientCod != null)
        {
            Cursor c = null;
            try
            {
                String sql = "SELECT COUNT(*) FROM clients_tt LEFT JOIN tradenet ON tradenet.cod=clients_tt.tradenet_cod " +
                    "WHERE tradenet.name LIKE '%**' AND clients_tt.cod=?";
                c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, new String[] { clientCod });
                c.moveToFirst();
                if (c.getInt(0) > 0)
                {
                    vip = true;
                }
            }
            catch (Exception e)
            {
                gps_timer.logAsync("Ош. isTTvip: " + e.getLocalizedMessage(), 0);
            }
            
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
        
        return vip;
    }
    
    /**
     * Dumps every non-null column of the client's clients_tt row as tab-indented name: "value"
     * lines ending in CRLF. Only the first matching row is read. Returns an empty string when the
     * client is not found or the query fails.
     */
    public static String getClientInfo(final String clientCode)
    {
        String codInfo = "";
        Cursor c = null;
        
        try
        {
            String sql = "SELECT * FROM clients_tt WHERE cod=?";
            c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(clientCode) });
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                for (int i = 0; i < c.getColumnCount(); i++)
                {
                    if (!c.isNull(i))
                    {
                        codInfo += "\t" + c.getColumnName(i) + ": \"" + c.getString(i) + "\"\r\n";
                    }
                }
            }
        }
        catch (Exception e)
        {
            gps_timer.logAsync("Ош. getTTInfoByCode: " + e.getLocalizedMessage(), 0);
        }
        
        if (c != null)
        {
            c.close();
        }
        
        return codInfo;
    }
}
