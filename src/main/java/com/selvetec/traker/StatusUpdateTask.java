/*
 * Refreshes the main status screen of the selvetec activity. The background step collects
 * connectivity, battery, signal, GPS state, packet counts, the last fix and the recent log into
 * fields. It publishes progress 0 and then 1 as each group is ready, so onProgressUpdate can paint
 * those views early, and progress 2 when the server returns a mileage figure. onPostExecute then
 * fills the coordinate, time, accuracy, speed and log views. Fields are written on the worker
 * thread and read on the UI thread only after the matching publish or after completion.
 */
package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimeZone;

final class StatusUpdateTask extends AsyncTask {
    /**
     * Must be set by the caller before execution; loadStatus reads resource strings, GPS state and
     * server settings through it.
     */
    public Context context = null;
    private boolean serviceRunning = false;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private int signalLevel = 0;
    private String batteryLevel = "";
    private String latitudeText = "";
    private String longitudeText = "";
    private String speedText = "";
    private String packetCountText = "";
    private String accuracyText = "";
    private String satelliteInfo = "";
    private String accelText = "";
    private String cellCountText = "";
    /**
     * True only when the last fix's date equals SQLite's current date; it keeps its false default
     * when there is no row or either date is null.
     */
    private boolean isSameDay = false;
    private String timeText = "";
    private String logText = "";
    private String zoneText = "";
    final selvetec activity;

    private StatusUpdateTask(final selvetec activity) {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    StatusUpdateTask(final selvetec activity, final byte b) {
        this(activity);
    }

    /**
     * Runs on the worker thread and always returns null, since results travel through the fields.
     * Any exception outside the inner database block ends the method early with one log entry, and
     * fields not yet filled keep their defaults.
     */
    private String loadStatus() {
        try {
            int row = 0;
            // pollCounter lives on the activity and is shared across runs. Once it drops below 0
            // and the service has a start time, the mileage request below runs and resets it to
            // 30, so the server is asked once every 31 runs. While serviceStartTime is 0 the
            // counter keeps falling, so the request fires on the first run after the service
            // starts.
            this.activity.pollCounter = this.activity.pollCounter - 1;
            this.serviceRunning = AppUtils.isServiceRunning(this.activity, gps_service.class);
            if (gps_service.currentZoneId > 0) {
                Context context = this.context;
                this.zoneText = new StringBuilder(String.valueOf(this.context.getString(R.string.zone))).append(": ").append(AppUtils.zoneName(gps_service.currentZoneId)).toString();
            } else {
                this.zoneText = "";
            }
            // wifiOn and inetOn are static flags on selvetec. They change only on a transition, so
            // each of the two log calls fires once on entering mobile-only or offline, not on
            // every poll.
            if (AppUtils.isWifiConnected(this.activity.getApplicationContext())) {
                if (!selvetec.wifiOn) {
                    selvetec.wifiOn = true;
                }
                if (!selvetec.inetOn) {
                    selvetec.inetOn = true;
                }
            } else if (AppUtils.isMobileConnected(this.activity.getApplicationContext())) {
                if (selvetec.wifiOn) {
                    selvetec.wifiOn = false;
                }
                if (!selvetec.inetOn) {
                    selvetec.inetOn = true;
                    Context context = this.context;
                    gps_timer.logAsync("\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u0439!", 2067);
                }
            } else {
                if (selvetec.wifiOn) {
                    selvetec.wifiOn = false;
                }
                if (selvetec.inetOn) {
                    selvetec.inetOn = false;
                    Context context = this.context;
                    gps_timer.logAsync("\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0430 \u043d\u0435\u0442!", 2068);
                }
            }
            // A battery.percent of 0 is taken as not yet known and is filled from
            // getBatteryCapacity.
            if (battery.percent == 0) {
                battery.percent = battery.getBatteryCapacity(this.activity);
            }
            this.batteryLevel = Integer.toString(battery.percent);
            CellSignalListener.updateCellSignal(this.activity);
            this.signalLevel = CellSignalListener.signalLevel;
            // Shows the two gps_service counters as "stops / fails", e.g. "3 / 1".
            this.satelliteInfo = new StringBuilder(String.valueOf(Long.toString(gps_service.gpsStopCount))).append(" / ").append(Long.toString(gps_service.gpsFailCount)).toString();
            this.accelText = MotionDetector.sensorNote;
            final LocationManager locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
            // When the LocationManager is missing or reports the gps provider off,
            // AppUtils.isGpsEnabled gives the final answer.
            if (locationManager == null || !locationManager.isProviderEnabled("gps")) {
                this.gpsEnabled = false;
                this.gpsEnabled = AppUtils.isGpsEnabled(this.context);
            } else {
                this.gpsEnabled = true;
            }
            if (locationManager == null || !locationManager.isProviderEnabled("network")) {
                this.networkEnabled = false;
            } else {
                this.networkEnabled = true;
            }
            // Progress 0 lets the UI draw connectivity, battery, signal, GPS state and the timer
            // before the slower database queries start.
            this.publishProgress(new Integer[] { 0 });
            prefs.updateTrackerServerEnables(this.context);
            Cursor cursor = null;
            try {
                // Builds "total+unsentD+unsentE", e.g. "120+5+3". Each extra count is added only
                // when home.primaryFlag or home.secondaryFlag is set.
                cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM gps_log", null);
                cursor.moveToFirst();
                this.packetCountText = Integer.toString(cursor.getInt(0));
                cursor.close();
                if (home.primaryFlag) {
                    cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM gps_log WHERE isSend = 0", null);
                    cursor.moveToFirst();
                    this.packetCountText = new StringBuilder(String.valueOf(this.packetCountText)).append("+").append(Integer.toString(cursor.getInt(0))).toString();
                    cursor.close();
                } else {
                    cursor = null;
                }
                if (home.secondaryFlag) {
                    cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM gps_log WHERE isSendNewWeb = 0", null);
                    cursor.moveToFirst();
                    this.packetCountText = new StringBuilder(String.valueOf(this.packetCountText)).append("+").append(Integer.toString(cursor.getInt(0))).toString();
                    cursor.close();
                }
                // A null or empty CellRecords list shows a plain "0". Otherwise the count is
                // wrapped in an HTML font tag, which onProgressUpdate renders with Html.fromHtml.
                if (CellRecords.records == null || CellRecords.records.size() <= 0) {
                    this.cellCountText = "0";
                } else {
                    this.cellCountText = new StringBuilder("<font color=\"").append("#0091ce").append("\">").append(Integer.toString(CellRecords.records.size())).append("</font>").toString();
                }
                this.publishProgress(new Integer[] { 1 });
                // serviceStartTime is an elapsedRealtime stamp, so the start is turned into
                // wall-clock time by subtracting the time elapsed since then from now; e.g. now
                // 10,000,000 ms with 600,000 ms elapsed gives 9,400,000.
                if (this.activity.pollCounter < 0 && gps_service.serviceStartTime > 0L) {
                    final long startTime = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - gps_service.serviceStartTime);
                    final long currentTimeMillis = System.currentTimeMillis();
                    final TimeZone timeZone = TimeZone.getDefault();
                    long offset;
                    // The local offset, including DST savings only when they apply now, is
                    // subtracted from both times; e.g. a +3 h zone without DST subtracts
                    // 10,800,000 ms from each.
                    if (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date())) {
                        offset = timeZone.getRawOffset() + timeZone.getDSTSavings();
                    } else {
                        offset = timeZone.getRawOffset();
                    }
                    // gps_service.lastStatus is sent as the imei parameter, URL-encoded as UTF-8,
                    // to the host from AppUtils.getServerHost.
                    final String address = "http://" + AppUtils.getServerHost(this.context) + "/WebSky/service.php/FastDistance?imei=" + URLEncoder.encode(gps_service.lastStatus, "UTF-8") + "&" + "startDate" + "=" + Long.toString(startTime - offset) + "&" + "finishDate" + "=" + Long.toString(currentTimeMillis - offset);
                    // A network failure, or a numeric reply too large for an int that makes
                    // parseInt throw, is silently dropped. The counter is still reset, so the next
                    // attempt waits a full cycle.
                    try {
                        final URL url = new URL(address);
                        final String response = AppUtils.readAll(new BufferedReader(new InputStreamReader(url.openStream(), Charset.forName("UTF-8"))));
                        // Only an all-numeric reply is published, as progress 2 with the number in
                        // values[1].
                        if (AppUtils.isNumeric(response)) {
                            this.publishProgress(new Integer[] { 2, Integer.parseInt(response) });
                        }
                    }
                    catch (Exception ex) {}
                    this.activity.pollCounter = 30;
                }
                // "#.0000" prints four decimals with no leading zero below 1 (0.5 becomes
                // ".5000"); "#0.0" keeps one digit before the point.
                final DecimalFormat decimalFormat = new DecimalFormat("#.0000");
                final DecimalFormat decimalFormat2 = new DecimalFormat("#0.0");
                // Takes the newest gps_log row by fid, skipping rows whose pSpeed is 35385 or
                // more. Columns come back as longitude, latitude, accuracy, speed, time of pStamp,
                // date of pStamp and date('now'), which SQLite computes in UTC.
                cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT pLongitude,pLatitude,pAccuracy,pSpeed,time(pStamp),date(pStamp),date('now') FROM gps_log WHERE pSpeed<35385 ORDER BY fid DESC LIMIT 1", (String[])null);
                // With no matching row, every display field keeps its empty default.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isNull(2)) {
                        this.accuracyText = decimalFormat2.format(cursor.getDouble(2));
                    }
                    if (!cursor.isNull(1)) {
                        this.latitudeText = new StringBuilder("<font color=\"").append("#0091ce").append("\">").append(decimalFormat.format(cursor.getDouble(1))).append("</font>").toString();
                    }
                    if (!cursor.isNull(0)) {
                        this.longitudeText = new StringBuilder("<font color=\"").append("#0091ce").append("\">").append(decimalFormat.format(cursor.getDouble(0))).append("</font>").toString();
                    }
                    if (!cursor.isNull(3)) {
                        // Multiplies by 1.852, the knots-to-km/h factor, with one decimal; e.g. 10
                        // gives "18.5" followed by the unit string.
                        this.speedText = new StringBuilder(String.valueOf(decimalFormat2.format(cursor.getDouble(3) * 1.852F))).append(" ").append(this.context.getString(R.string.layout_main_kilimeters_per_hour)).toString();
                    }
                    if (!cursor.isNull(4)) {
                        this.timeText = cursor.getString(4);
                    }
                    if (!cursor.isNull(5) && !cursor.isNull(6)) {
                        if (cursor.getString(5).equalsIgnoreCase(cursor.getString(6))) {
                            this.isSameDay = true;
                        } else {
                            this.isSameDay = false;
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
            catch (Exception ex) {
                gps_timer.logAsync("\u041e\u0448\u0438\u0431\u043a\u0430 \u0431\u0430\u0437\u044b: " + ex.getMessage(), 0);
            }
            // Closes a cursor left open when an exception skipped the normal close.
            if (cursor != null) {
                cursor.close();
            }
            // When logging is off the query is skipped and logText keeps its previous value;
            // onPostExecute checks the same flag and then clears the view.
            if (selvetec.logEnabled) {
                this.logText = "";
                Cursor logCursor = null;
                try {
                    // Reads up to the 16 newest sean_log entries, newest first, one "time text"
                    // line each; rows with a null time or text are skipped.
                    logCursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT time(pTime), pText FROM sean_log ORDER BY fid DESC LIMIT 16;", (String[])null);
                    if (logCursor != null) {
                        if (logCursor.getCount() > 0) {
                            logCursor.moveToFirst();
                            // row is the counter declared at the top of loadStatus and is used
                            // only in this loop.
                            while (row < logCursor.getCount()) {
                                if (!logCursor.isNull(0) && !logCursor.isNull(1)) {
                                    this.logText = new StringBuilder(String.valueOf(this.logText)).append(logCursor.getString(0)).append(" ").append(logCursor.getString(1)).append("\n").toString();
                                }
                                logCursor.moveToNext();
                                ++row;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // On failure the partial log is replaced by a single error line.
                    this.logText = new StringBuilder("\n").append(" \u041e\u0448\u0438\u0431\u043a\u0430 GetLog: ").append(ex.getLocalizedMessage()).toString();
                }
                if (logCursor != null) {
                    logCursor.close();
                }
            }
            return null;
        }
        catch (Exception ex2) {
            Context context = this.context;
            gps_timer.logAsync("\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0431\u043d. \u044d\u043a\u0440.!", 0);
            return null;
        }
    }

    @Override
    protected final Object doInBackground(final Object... array) {
        return this.loadStatus();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        // The cast to String accepts the null that loadStatus returns.
        super.onPostExecute((String) o);
        try {
            // If any step throws, for example on a missing view, it is logged and the views after
            // it stay unchanged.
            final TextView textView = (TextView)this.activity.findViewById(R.id.textViewLon);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(this.longitudeText));
            final TextView textView2 = (TextView)this.activity.findViewById(R.id.textViewLat);
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(Html.fromHtml(this.latitudeText));
            final TextView textView3 = (TextView)this.activity.findViewById(R.id.textViewTime);
            textView3.setText(this.timeText);
            // The time uses one color when the fix is from today and another when it is older or
            // its date is unknown.
            if (this.isSameDay) {
                textView3.setTextColor(-11776948);
            }
            else {
                textView3.setTextColor(-5592406);
            }
            ((TextView)this.activity.findViewById(R.id.textViewAccuracy)).setText(this.accuracyText);
            ((TextView)this.activity.findViewById(R.id.textViewSpeed)).setText(this.speedText);
            if (selvetec.logEnabled) {
                this.activity.logView.setText(this.logText);
            }
            else {
                this.activity.logView.setText("");
            }
        }
        catch (Exception ex) {
            gps_timer.logAsync("SelveTec onPostExecute: " + ex.getLocalizedMessage(), 63);
        }
    }

    @Override
    protected final void onProgressUpdate(final Object... array) {
        // Every publishProgress call passes an Integer array, so the cast holds. values[0] selects
        // which group of views to refresh, and values[1] carries the distance for stage 2.
        final Integer[] values = (Integer[])array;
        super.onProgressUpdate((Object[])values);
        if (values[0] == 0) {
            ((TextView)this.activity.findViewById(R.id.homeZoneNameView)).setText(this.zoneText);
            ((TextView)this.activity.findViewById(R.id.battaryText)).setText(new StringBuilder(String.valueOf(this.batteryLevel)).append("%").toString());
            final ImageView imageView = (ImageView)this.activity.findViewById(R.id.imageView_gprs);
            if (!selvetec.wifiOn && selvetec.inetOn) {
                imageView.setImageResource(R.drawable.gprs);
            }
            else {
                imageView.setImageResource(R.drawable.gprs_off);
            }
            final ImageView imageView2 = (ImageView)this.activity.findViewById(R.id.imageView_wifi);
            if (selvetec.wifiOn) {
                imageView2.setImageResource(R.drawable.wifi_new);
            }
            else {
                imageView2.setImageResource(R.drawable.wifi_new_off);
            }
            final ImageView imageView3 = (ImageView)this.activity.findViewById(R.id.imageView_wifi2);
            if (this.networkEnabled) {
                imageView3.setImageResource(R.drawable.antena);
            }
            else {
                imageView3.setImageResource(R.drawable.antena_off);
            }
            final ImageView imageView4 = (ImageView)this.activity.findViewById(R.id.imageView_signal);
            // Only levels 0 to 4 have icons; any other value leaves the previous image.
            if (this.signalLevel == 0) {
                imageView4.setImageResource(R.drawable.air_signal0);
            }
            if (this.signalLevel == 1) {
                imageView4.setImageResource(R.drawable.air_signal1);
            }
            if (this.signalLevel == 2) {
                imageView4.setImageResource(R.drawable.air_signal2);
            }
            if (this.signalLevel == 3) {
                imageView4.setImageResource(R.drawable.air_signal3);
            }
            if (this.signalLevel == 4) {
                imageView4.setImageResource(R.drawable.air_signal4);
            }
            ((TextView)this.activity.findViewById(R.id.sygnalText)).setText(new StringBuilder(String.valueOf(Integer.toString(CellSignalListener.signalQuality))).append("%").toString());
            long elapsedSeconds;
            // When the service is stopped the button offers start and is tinted only if GPS is
            // enabled; while running it offers stop with no tint.
            if (!this.serviceRunning) {
                this.activity.startButton.setText(R.string.menu_start);
                this.activity.startButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.drawable.button_onoff_indicator_off);
                if (this.gpsEnabled) {
                    this.activity.startButton.getBackground().setColorFilter(-16711936, PorterDuff.Mode.MULTIPLY);
                }
                else {
                    this.activity.startButton.getBackground().clearColorFilter();
                }
                elapsedSeconds = 0L;
            }
            else {
                this.activity.startButton.setText(R.string.menu_stop);
                this.activity.startButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.drawable.button_onoff_indicator_on);
                this.activity.startButton.getBackground().clearColorFilter();
                if (gps_service.serviceStartTime > 0L) {
                    // Uses the same elapsedRealtime base as serviceStartTime, so wall-clock
                    // changes do not affect the result.
                    elapsedSeconds = (SystemClock.elapsedRealtime() - gps_service.serviceStartTime) / 1000L;
                }
                else {
                    elapsedSeconds = 0L;
                }
            }
            final TextView textView = (TextView)this.activity.findViewById(R.id.timerTrakerTextView);
            if (elapsedSeconds > 0L) {
                // Shown as h:mm:ss, e.g. 3725 s gives "1:02:05", and the seconds are also saved as
                // LastTrakerTimer.
                textView.setText(String.format("%d:%02d:%02d", elapsedSeconds / 3600L, elapsedSeconds % 3600L / 60L, elapsedSeconds % 60L));
                textView.setTextColor(Color.rgb(0, 74, 153));
                AppUtils.saveIntPref(this.activity, "LastTrakerTimer", (int)elapsedSeconds);
            }
            else {
                // At zero the text is not changed, only dimmed, so the last shown time stays
                // visible.
                textView.setTextColor(Color.rgb(76, 76, 76));
            }
            final ImageView imageView5 = (ImageView)this.activity.findViewById(R.id.imageView_gps);
            if (this.gpsEnabled) {
                imageView5.setImageResource(R.drawable.sat);
            }
            else {
                imageView5.setImageResource(R.drawable.sat_off);
            }
            final ImageView imageView6 = (ImageView)this.activity.findViewById(R.id.imageView_wifi3);
            if (selvetec.wifiOn) {
                imageView6.setImageResource(R.drawable.rss);
            }
            else {
                imageView6.setImageResource(R.drawable.rss_off);
            }
            final ImageView imageView7 = (ImageView)this.activity.findViewById(R.id.imageView_inet);
            if (selvetec.inetOn) {
                imageView7.setImageResource(R.drawable.network);
            }
            else {
                imageView7.setImageResource(R.drawable.network_off);
            }
            ((TextView)this.activity.findViewById(R.id.textViewSat)).setText(this.satelliteInfo);
            ((TextView)this.activity.findViewById(R.id.textViewAccel)).setText(this.accelText);
        }
        else if (values[0] == 1) {
            ((TextView)this.activity.findViewById(R.id.textViewPakets)).setText(this.packetCountText);
            final TextView textView4 = (TextView)this.activity.findViewById(R.id.textViewCellCount);
            textView4.setMovementMethod(LinkMovementMethod.getInstance());
            textView4.setText(Html.fromHtml(this.cellCountText));
        }
        else if (values[0] == 2) {
            // The distance is divided by 1000 and shown with two decimals, e.g. 12340 gives
            // "12.34"; the raw value is saved as LastTrakerDistance.
            final String format = new DecimalFormat("#0.00").format(values[1] / 1000.0f);
            final TextView textView5 = (TextView)this.activity.findViewById(R.id.mileageTrakerTextView);
            textView5.setText(new StringBuilder(String.valueOf(format)).append(" \u043a\u043c").toString());
            textView5.setTextColor(Color.rgb(0, 74, 153));
            AppUtils.saveIntPref(this.activity, "LastTrakerDistance", (int)values[1]);
        }
    }
}
