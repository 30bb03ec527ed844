/*
 * Works out the distance of the latest route by asking the server off the UI thread, then stores
 * or shows the answer. In the background it first pushes unsent gps_log rows for certain server
 * settings. It then finds the route's start and finish rows, turns their dates into epoch
 * milliseconds and posts them to the FastDistance service, returning the response body or an error
 * text. onPostExecute saves a numeric answer under LAST_DISTANCE, optionally shows it in
 * kilometres, refreshes the start/stop widget and closes a widget dialog activity host.
 * DistanceCancelListener works through the package-visible fields to cancel the run.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.FlashPacket;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs;
import com.selvetec.widgets.widget_dialog_activity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class LastDistanceTask extends AsyncTask {
   /**
    * When false, no progress dialog or result message appears, but a numeric result is still
    * stored and logged.
    */
   private boolean showDialog;
   /**
    * Set in the background just before the request and formatted in onPostExecute for the result
    * message.
    */
   private Date startDate;
   private Date finishDate;
   private String host;
   /**
    * Package-visible, like progressDialog and cancelled, so DistanceCancelListener can reach them.
    */
   Context context;
   ProgressDialog progressDialog;
   /**
    * Set by the cancel listener on the UI thread; the unsent-point loop checks it before each
    * pass.
    */
   boolean cancelled;

   public LastDistanceTask(Context context, boolean showDialog) {
      this.showDialog = true;
      this.context = null;
      this.cancelled = false;
      this.context = context;
      this.showDialog = showDialog;
   }

   /**
    * Returns the server's response body, "*" when no usable route start exists, the
    * network-unavailable text, or an exception's message; onPostExecute treats only a numeric
    * string as a distance.
    */
   private String fetchLastDistance() {
      try {
         AppUtils.updateNetworkState(this.context);
         if(!AppUtils.isNetworkAvailable(this.context)) {
            return this.context.getString(R.string.inet_not_avalable);
         } else {
            // Unsent points are pushed first only for the server settings listed here; any other
            // setting goes straight to the distance query.
            int server = prefs.getTrackerServer(this.context);
            if(server == 2 || server == 4 || server == 5 || server == 6 || server == 99 || server == 200) {
               AppUtils.init(this.context);

               new SimpleDateFormat("HH:mm:ss");
               // Send the points not yet delivered before asking the server for the distance
               Integer lastUnsentCount = null;
               while(true) {
                  Integer unsentCount = AppUtils.queryInt(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log WHERE isSendNewWeb = 0");
                  // Stops when cancelled, when the count is missing or zero, or when a pass did
                  // not lower the count, so a send that changes nothing cannot loop forever.
                  // Example: counts 5, 3, 3 give two sends, and the third check stops because 3 >=
                  // 3.
                  if(this.cancelled || unsentCount == null || unsentCount.intValue() <= 0 || (lastUnsentCount != null && unsentCount.intValue() >= lastUnsentCount.intValue())) {
                     break;
                  }
                  lastUnsentCount = unsentCount;

                  // Each pass takes at most the two newest unsent rows, so the count has to fall
                  // between passes for the loop to go on.
                  Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT fid,pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pSatCount,pSignal,pBattery,pPaketType,pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,pDigital_9,pDigital_10,pDigital_11,pDigital_12 FROM gps_log WHERE isSendNewWeb = 0 ORDER BY fid DESC LIMIT 2", (String[])null);
                  try {
                     // Protocol setting 1 goes through sendPackets; any other value goes through
                     // sendSentences.
                     if(prefs.getTrackerProtocol(this.context) == 1) {
                        String imei = gps_service.lastStatus;
                        FlashPacket.sendPackets(cursor, this.context);
                     } else {
                        FlashPacket.sendSentences(cursor, gps_service.lastStatus, 1, this.context);
                     }
                  } finally {
                     if(cursor != null && !cursor.isClosed()) {
                        cursor.close();
                     }
                  }
               }

               AppUtils.updateNetworkState(this.context);
            }

            this.host = AppUtils.getServerHost(this.context);

            // The newest row flagged pDigital_10=1 is taken as the route start; day_count is its
            // age in days, from the julianday difference.
            String startQuery = "SELECT fid, pDate, pTime, (julianday('now') - julianday(pStamp)) AS day_count FROM gps_log WHERE pDigital_10=1 ORDER BY fid DESC LIMIT 1";
            String[] routeStart;
            // Any row length other than four columns counts as no start, and "*" is returned.
            if((routeStart = AppUtils.queryRow(AppUtils.dbHelper, startQuery)).length != 4) {
               gps_timer.logAsync("Старт маршрута не найден!", 0);
               return "*";
            } else {
               // The finish is the first row after the start flagged pDigital_11=1; if there is
               // none, the newest logged row is used instead.
               String finishQuery = "SELECT pDate, pTime FROM gps_log WHERE pDigital_11=1 AND fid>" + routeStart[0] + " ORDER BY fid LIMIT 1";
               String[] routeFinish;
               if((routeFinish = AppUtils.queryRow(AppUtils.dbHelper, finishQuery)).length != 2) {
                  routeFinish = AppUtils.queryRow(AppUtils.dbHelper, "SELECT pDate, pTime FROM gps_log ORDER BY fid DESC LIMIT 1");
               }

               // Finds the nearest earlier row that is either a start or a finish.
               String previousQuery = "SELECT fid, pDate, pTime, (julianday(\'now\') - julianday(pStamp)) AS day_count, pDigital_10, pDigital_11 FROM gps_log WHERE (pDigital_10=1 OR pDigital_11=1) AND fid<" + routeStart[0] + " ORDER BY fid DESC LIMIT 1";

               // Walk back over consecutive route starts to the earliest one
               for(String[] previous = AppUtils.queryRow(AppUtils.dbHelper, previousQuery); previous.length > 3 && previous[4] != null && Integer.parseInt(previous[4]) == 1; ) {
                  routeStart = previous;
                  previousQuery = "SELECT fid, pDate, pTime, (julianday(\'now\') - julianday(pStamp)) AS day_count, pDigital_10, pDigital_11 FROM gps_log WHERE (pDigital_10=1 OR pDigital_11=1) AND fid<" + previous[0] + " ORDER BY fid DESC LIMIT 1";
                  previous = AppUtils.queryRow(AppUtils.dbHelper, previousQuery);
               }

               // A start more than three days old is rejected: the stored LAST_DISTANCE is cleared
               // and "*" is returned. Example: a day_count of 3.2 fails, while 2.9 passes.
               if(Double.parseDouble(routeStart[3]) > 3.0D) {
                  PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("LAST_DISTANCE", "").commit();
                  gps_timer.logAsync("Маршрут начат слишком давно: " + routeStart[3], 0);
                  return "*";
               } else {
                  // pDate and pTime are joined into one ddMMyyHHmmss string and parsed as UTC.
                  SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
                  dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                  this.startDate = dateFormat.parse(routeStart[1] + routeStart[2]);
                  this.finishDate = dateFormat.parse(routeFinish[0] + routeFinish[1]);
                  // Both times are then moved back by the Europe/Kiev offset: the raw offset, plus
                  // DST savings when finishDate falls in daylight time. Example: 2 h raw plus 1 h
                  // DST gives 10800000 ms subtracted from each time.
                  TimeZone timeZone = TimeZone.getTimeZone("Europe/Kiev");
                  long offset = timeZone.getRawOffset();
                  if(timeZone.useDaylightTime() && timeZone.inDaylightTime(this.finishDate)) {
                     offset += (long)timeZone.getDSTSavings();
                  }
                  // The client is created for this call, and its connection manager is shut down
                  // in finally whether the post succeeds or throws.
                  DefaultHttpClient client = new DefaultHttpClient();
                  try {
                     HttpPost post = new HttpPost("http://" + this.host + "/WebSky/service.php/FastDistance");
                     List params = new ArrayList();
                     // The form is UTF-8 encoded and carries both times as epoch milliseconds.
                     params.add(new BasicNameValuePair("imei", gps_service.lastStatus));
                     params.add(new BasicNameValuePair("startDate", Long.toString(this.startDate.getTime() - offset)));
                     params.add(new BasicNameValuePair("finishDate", Long.toString(this.finishDate.getTime() - offset)));
                     post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                     HttpEntity entity = client.execute(post).getEntity();
                     return etap_2_service.readEntity(entity);
                  } finally {
                     client.getConnectionManager().shutdown();
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any failure, including a parse error on the stored dates, is logged, and its message
         // becomes the non-numeric result.
         gps_timer.logAsync("Ош.LastDistance: " + e.getLocalizedMessage(), 0);
         return e.getLocalizedMessage();
      }
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.fetchLastDistance();
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      String result = (String)resultObject;
      super.onPostExecute(result);
      // Dismissed here on the normal path; on cancellation the listener dismisses it instead.
      if(this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      String logLine = this.host + ": <<" + result + ">>";
      gps_timer.logAsync(logLine, 0);

      // Only a numeric answer is stored; "*", the network text and error texts fall to the else
      // branch.
      if(AppUtils.isNumber(result)) {
         PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("LAST_DISTANCE", result).commit();
         if(this.showDialog) {
            DecimalFormat distanceFormat = new DecimalFormat("#0.00");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            // The server value is divided by 1000 and shown with two decimals, e.g. "15250"
            // becomes 15.25 km.
            String kilometers = distanceFormat.format(Double.parseDouble(result) / 1000.0D);
            String message = this.context.getString(R.string.menu_start) + ": " + dateFormat.format(this.startDate) + "\n" + this.context.getString(R.string.menu_stop) + ": " + dateFormat.format(this.finishDate) + "\n" + kilometers + " km";
            AppUtils.showMessage(this.context, message, true);
            String widgetLine = "Виджет: " + message;
            gps_timer.logAsync(widgetLine, 0);
         }
      } else if(this.showDialog) {
         // Any non-numeric result, including "*", shows the same finish message, but only in
         // dialog mode.
         AppUtils.showMessage(this.context, this.context.getString(R.string.control_servive_finish), false);
      }

      // The start/stop widget is refreshed whenever one exists or dialog mode ran, using an
      // explicit broadcast to its provider class.
      if(AppUtils.hasStartStopWidget(this.context) || this.showDialog) {
         this.context.sendBroadcast(new Intent("com.selvetec.traker.ACTION_STARTSTOP_WIDGET").setClass(this.context, com.selvetec.widgets.startstop_widget.class));
      }

      // A widget dialog activity used as host is closed once the result has been handled.
      if(this.context instanceof widget_dialog_activity) {
         ((widget_dialog_activity)this.context).finish();
      }

   }

   @Override
   protected final void onPreExecute() {
      super.onPreExecute();
      // Spinner style and cancelable; a cancel runs DistanceCancelListener, which flags the task
      // and cancels it.
      if(this.showDialog) {
         this.progressDialog = new ProgressDialog(this.context);
         this.progressDialog.setProgressStyle(0);
         this.progressDialog.setMessage(this.context.getString(R.string.sean_wait));
         this.progressDialog.setCancelable(true);
         this.progressDialog.setOnCancelListener(new DistanceCancelListener(this));
         this.progressDialog.show();
      }

   }

   @Override
   protected final void onProgressUpdate(Object... values) {
      String[] messages = (String[])values;
      super.onProgressUpdate(messages);

      try {
         // Shows the first string as the dialog text in dialog mode; any error while updating is
         // only logged.
         if(this.showDialog && messages.length > 0) {
        	 this.progressDialog.setMessage(messages[0]);
         }

      } catch (Throwable e) {
         gps_timer.logAsync("Ош.onProgress: " + e.getLocalizedMessage(), 0);
      }
   }
}
