/*
 * Uploads unsent cost reports and A-B log entries from the local SQLite database to the trade
 * server, then applies the server's acknowledgement by flagging or deleting those rows.
 * onPreExecute may show a cancelable spinner wired to CostSyncCancelListener, doInBackground runs
 * uploadCosts off the UI thread, and onPostExecute closes the dialog and reports the outcome. A
 * null result means success, and any other string is the error text to show or log. The
 * progressDialog field is shared so that both the cancel listener and onPostExecute can close the
 * same dialog.
 */
package com.selvetec.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;
import com.selvetec.traker.task_main;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a raw AsyncTask, so doInBackground returns Object and onPostExecute casts the result
 * back to String.
 */
public final class CostSyncTask extends AsyncTask {

    /**
     * This field is package-private so CostSyncCancelListener can dismiss the dialog. It stays
     * null when showUi is false.
     */
    ProgressDialog progressDialog;
    private boolean showUi = true;
    private Context context = null;
    /**
     * When true, the data goes as a form-encoded POST; when false, the same fields go in a GET
     * query string. It is only set here, so the POST branch is the one taken.
     */
    private boolean usePost = true;

    /**
     * When inputShowUi is false, the sync runs silently: no dialog and no toast, and failures only
     * reach gps_timer.logAsync.
     */
    public CostSyncTask(final Context inputContext, final boolean inputShowUi) {
        super();
        context = inputContext;
        showUi = inputShowUi;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return uploadCosts();
    }

    /**
     * Builds the routes and ablog JSON payloads, sends both in one request and applies the
     * acknowledgement. It returns null on success, or text for these cases: no network, a reply
     * that is not a JSON object, or any exception message.
     */
    private String uploadCosts() {
        String result = null;

        try {
            if (AppUtils.isNetworkAvailable(context)) {
                // Отчеты по маршрутам
                final JSONArray routes = new JSONArray();
                // Отчеты по точкам А-Б
                final JSONArray abLog = new JSONArray();

                // Обычные отчеты
                final String indexSql = "SELECT fid,strftime('%s',sTime),strftime('%s',fTime),rideType,region FROM cost_route WHERE is_send=0 AND fTime IS NOT NULL";
                // One readable handle serves the route, point and A-B log queries.
                final SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();

                final Cursor cursor = db.rawQuery(indexSql, null);
                try {

                // Only finished routes are read, meaning those with a non-null fTime and
                // is_send=0. Each one becomes an object in routes with its points nested inside.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    gps_timer.logAsync("Выгрузка затрат", 0);
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String rideType = cursor.getString(3);
                        if(rideType.length() > 254){
                            rideType = rideType.substring(0, 251);
                            rideType += "...";
                        }


                        final JSONObject info = new JSONObject();
                        info.put("fid", cursor.getInt(0));
                        // strftime('%s', ...) returns epoch seconds as text, so the value is
                        // parsed to a long. A null or non-numeric value throws, which aborts the
                        // whole upload, and the exception message becomes the result.
                        info.put("start_date", Long
                            .parseLong(cursor.getString(1)));
                        info.put("finish_date", Long.parseLong(cursor.getString(2)));
                        info.put("ride_type", cursor.getInt(3));
                        info.put("region", cursor.getInt(4));
                        // Детализация затрат
                        final JSONArray details = new JSONArray();
                        // The route id is an int read from the database, so only digits are added
                        // to this SQL.
                        final String pointsSql = "SELECT strftime('%s',pTime),route_cost,mileage,fuel_cost,cod_clients_tt,comment FROM cost_route_points WHERE route_id="
                            + Integer.toString(cursor.getInt(0));
                        final Cursor pointsCursor = db.rawQuery(pointsSql, null);
                        try {

                        // A route with no point rows is still sent, with an empty cost_to_point
                        // array.
                        if ((pointsCursor != null) && (pointsCursor.getCount() > 0)) {

                            pointsCursor.moveToFirst();
                            for (int ii = 0; ii < pointsCursor.getCount(); ii++) {
                                final JSONObject pointData = new JSONObject();
                                pointData.put("visit_date", Long.parseLong(pointsCursor
                                    .getString(0)));
                                pointData.put("route_cost", pointsCursor.getDouble(1));
                                pointData.put("mileage", pointsCursor.getDouble(2));
                                pointData.put("fuel_cost", pointsCursor.getDouble(3));
                                pointData.put("cod_clients_tt", pointsCursor.getString(4));
                                pointData.put("comment", pointsCursor.getString(5));

                                details.put(pointData);
                                pointsCursor.moveToNext();
                            }

                        }

                        } finally {
                        // This closes the point cursor for each route even when building its JSON
                        // throws.
                        if (pointsCursor != null) {
                            pointsCursor.close();
                        }
                        }


                        info.put("cost_to_point", details);
                        routes.put(info);
                        cursor.moveToNext();
                    }

                } else {
                    gps_timer.logAsync("Нет статистики затрат!", 0);
                }

                } finally {
                // The route cursor is closed before the A-B query opens its own cursor.
                if (cursor != null) {
                    cursor.close();
                }
                }

                // Выгрузка отчетов А-Б
                final String routesSql = "{\"routes\":" + routes.toString() + "}";

                // At most 500 A-B rows are sent per run. Rows are deleted only once the server
                // lists them in ready_ab, so any remaining rows go out on later runs.
                final String abLogSql = "SELECT fid,strftime('%s',cTime),strftime('%s',uTime),cod_clients_tt,comment FROM cost_route_ab_log LIMIT 500;";
                final Cursor cursorAB = db.rawQuery(abLogSql, null);

                if ((cursorAB != null) && (cursorAB.getCount() > 0)) {
                    gps_timer.logAsync("Выгрузка статистики АБ", 0);
                    cursorAB.moveToFirst();

                    for (int i = 0; i < cursorAB.getCount(); i++) {

                        final JSONObject jObj = new JSONObject();
                        jObj.put("fid", cursorAB.getInt(0));
                        jObj.put("create_date", Long
                            .parseLong(cursorAB.getString(1)));
                        jObj.put("upload_date", Long
                            .parseLong(cursorAB.getString(2)));
                        jObj.put("cod_clients_tt", cursorAB.getString(3));
                        jObj.put("comment", cursorAB.getString(4));

                        abLog.put(jObj);
                        cursorAB.moveToNext();
                    }
                } else {
                    gps_timer.logAsync("Нет статистики АБ!", 0);
                }

                if (cursorAB != null) {
                    cursorAB.close();
                }

                // The wrapper is always built, so the ablog field is always sent, even with an
                // empty array.
                final String costAB = "{\"ablog\":" + abLog.toString() + "}";

                // Выполняем сетевой запрос
                final HttpParams httpParameters = new BasicHttpParams();
                // The connect and read timeouts are both 60000 ms, which is 60 s. A timeout raises
                // an exception that the catch turns into the result message.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
                HttpConnectionParams.setSoTimeout(httpParameters, 60000); // 60 секунд тайм-аут

                final DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                HttpResponse response = null;

                if (usePost) {

                    // The endpoint is rebuilt from the configured host on each run, over plain
                    // http.
                    final HttpPost hpost = new HttpPost("http://" +
                        prefs_trade.getTradeServerHost(context) + "/WebSky/service.php/SetCostAccounting");


                    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("imei", gps_service.lastStatus));
                    nameValuePairs.add(new BasicNameValuePair("login", prefs_trade
                        .getTradeServerLogin(context)));
                    nameValuePairs.add(new BasicNameValuePair("pass", prefs_trade
                        .getTradeServerPassword(context)));
                    nameValuePairs.add(new BasicNameValuePair("routes", routesSql));
                    if (costAB != null) {
                        nameValuePairs.add(new BasicNameValuePair("ablog", costAB));
                    }
                    // The form body is URL-encoded as UTF-8, so non-ASCII text in comments is sent
                    // intact.
                    hpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    response = client.execute(hpost);

                } else {

                    // Each value is URL-encoded as UTF-8 separately before it is appended to the
                    // query string.
                    String costSync = "http://"
                        + prefs_trade.getTradeServerHost(context)
                        + "/WebSky/service.php/SetCostAccounting";
                    costSync += "?login="
                        + URLEncoder.encode(prefs_trade.getTradeServerLogin(context), HTTP.UTF_8);
                    costSync += "&pass="
                        + URLEncoder.encode(prefs_trade.getTradeServerPassword(context),
                        HTTP.UTF_8);
                    costSync += "&routes=" + URLEncoder.encode(routesSql, HTTP.UTF_8);
                    costSync += "&imei="
                        + URLEncoder.encode(gps_service.lastStatus, HTTP.UTF_8);

                    if (costAB != null) {
                        costSync += "&ablog=" + URLEncoder.encode(costAB, HTTP.UTF_8);
                    }

                    final HttpGet httpGet = new HttpGet(costSync);

                    response = client.execute(httpGet);

                }

                final HttpEntity resp = response.getEntity();

                final String respStr = etap_2_service.readEntity(resp);

                // Only a body that starts with { and ends with } is parsed. Anything else, such as
                // an HTML error page, is returned as the error message.
                if (respStr.startsWith("{") && respStr.endsWith("}")) {

                    final JSONObject inputJSON = new JSONObject(respStr);
                    // getString throws if ready is missing. That ends in the catch, so the run
                    // counts as failed and no rows are flagged.
                    final String ready = inputJSON.getString("ready");

                    // Список fid от сервера подставляется в SQL, поэтому допускаются только числа
                    if (ready.length() > 0 && ready.matches("[\\d\\s,]+")) {

                        // Example: with ready "12, 15,20", the regex passes and routes 12, 15 and
                        // 20 get is_send=1, so the next run skips them. With an empty string or
                        // "12a", nothing is updated.
                        AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
                            "UPDATE cost_route SET is_send=1 WHERE fid IN (" + ready + ");");

                    }

                    // ready_ab is optional, and its presence is checked by a substring test on the
                    // raw body. Acknowledged A-B rows are deleted rather than flagged.
                    if (respStr.contains("ready_ab")) {
                        final String readyAB = inputJSON.getString("ready_ab");

                        if (readyAB.length() > 0 && readyAB.matches("[\\d\\s,]+")) {
                            AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
                                "DELETE FROM cost_route_ab_log WHERE fid IN (" + readyAB + ");");
                        }
                    }

                } else {
                    // The server answered, but not with a JSON object, so its body is reported as
                    // the error.
                    result = respStr;
                }
            } else {
                result = "Нет соединения с сетью интернет!";
            }

        } catch (final Exception e) {
            // Some exceptions carry no message, so the code falls back to toString(). This keeps
            // the result non-null, since null would be reported as success.
            result = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();

        }

        return result;
    }

    @Override
    protected void onPostExecute(final Object result) {
        final String resultString = (String)result;

        super.onPostExecute(resultString);

        // Any exception from dismissing the dialog is ignored, so the result is still reported.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (final Exception e) {
        }

        if (showUi) {

            // A null result shows the short success toast. Any other string is shown in full
            // through AppUtils.showMessage.
            if (resultString == null) {
                Toast.makeText(context, context.getString(R.string.trade_ok),
                    Toast.LENGTH_SHORT).show();
            } else {
                AppUtils.showMessage(resultString, null, context);
            }

            // The message list is refreshed only when the task was started from a task_main
            // activity.
            if ((Activity) context instanceof task_main) {
                final task_main taskMainActivity = (task_main)context;
                taskMainActivity.refreshMessageList(context, "");
            }

        } else {
            // In silent mode, only failures are logged, each with a fixed prefix.
            if (resultString != null) {
                final String msg = "Ош.синхр.учета: " + resultString;
                gps_timer.logAsync(msg, 0);
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showUi) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.sean_wait_connecting));
            // Being cancelable lets a back press reach CostSyncCancelListener. After that cancel,
            // AsyncTask calls onCancelled instead of onPostExecute, so no result message appears.
            progressDialog.setCancelable(true);
            progressDialog
                .setOnCancelListener(new CostSyncCancelListener(this));
            progressDialog.show();
        }
    }

}
