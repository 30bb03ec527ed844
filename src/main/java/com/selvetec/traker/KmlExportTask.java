/*
 * Exports the gps_log table to a KML file in the background while a horizontal progress dialog on
 * the log activity shows how many rows are written. onPreExecute creates the dialog in the
 * activity's pg field, doInBackground writes the file, onProgressUpdate sets the dialog's maximum
 * or position, and onPostExecute closes the dialog and shows either the saved path or the error
 * text.
 */
package com.selvetec.traker;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

final class KmlExportTask extends AsyncTask {
    final log activity;
    /**
     * Full path of the output file; set in the background step and read in onPostExecute for the
     * success message.
     */
    private String fileName;

    KmlExportTask(log logVar) {
        this.fileName = null;
        this.activity = logVar;
    }

    /**
     * Any exception comes back as its message instead of being thrown.
     */
    private String writeKmlFile() {
        Writer output = null;
        Cursor c = null;
        try {
            // The name stamps the date as dd-MM-yy and the time as hh-mm-ss, where hh is a 12-hour
            // clock, under a fieldtrack folder on external storage.
            this.fileName = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/fieldtrack/fieldtrack_kml_").append(DateFormat.format("dd-MM-yy", System.currentTimeMillis())).append("_").append(DateFormat.format("hh-mm-ss", System.currentTimeMillis())).append(".kml").toString();
            File file = new File(this.fileName);
            // Creates the fieldtrack folder if it is missing; if it cannot be made, FileWriter
            // fails and its message is returned.
            file.getParentFile().mkdirs();
            output = new BufferedWriter(new FileWriter(file));
            // Column order matters: the loop reads indices 0 to 4 as time, stamp, speed, longitude
            // and latitude, oldest row first by fid.
            c = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT time(pStamp),pStamp,pSpeed,pLongitude,pLatitude FROM gps_log ORDER BY fid ASC", null);
            c.moveToFirst();
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.write("<kml xmlns=\"http://earth.google.com/kml/2.0\">");
            output.write("<Document><name>Fieldtrack</name><LookAt><longitude>50</longitude><latitude>50</latitude><range>5000000</range><tilt>0</tilt><heading>0</heading></LookAt>");
            output.write("\r\n");
            // Code 0 tells onProgressUpdate to set the dialog maximum to the row count.
            publishProgress(new Integer[]{0, c.getCount()});
            for (int i = 0; i < c.getCount(); i++) {
                output.write("<Placemark>");
                output.write("<name>");
                if (!c.isNull(0)) {
                    output.write(c.getString(0));
                }
                output.write("</name>");
                output.write("<description>");
                if (!c.isNull(1)) {
                    // Speed is multiplied by 1.85 and truncated, so 10 becomes 18 km/h; a null
                    // stamp leaves the description empty.
                    output.write(c.getString(1) + ", " + Integer.toString((int) (c.getDouble(2) * 1.85d)) + " km/h");
                }
                output.write("</description>");
                output.write("<Point>");
                output.write("<coordinates>");
                // KML expects longitude before latitude.
                output.write(Double.toString(c.getDouble(3)) + "," + Double.toString(c.getDouble(4)));
                output.write("</coordinates>");
                output.write("</Point>");
                output.write("</Placemark>\r\n");
                c.moveToNext();
                // Code 1 moves the bar only on rows 0, 5, 10 and so on, so the last few rows may
                // not show.
                if (i % 5 == 0) {
                    publishProgress(new Integer[]{1, i});
                }
            }
            output.write("</Document></kml>");
            c.close();
            output.close();
            return null;
        } catch (Exception e) {
            return e.getLocalizedMessage();
        } finally {
            if (c != null) {
                c.close();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    protected final Object doInBackground(Object... params) {
        return writeKmlFile();
    }

    protected final void onPostExecute(Object message) {
        String msg = (String) message;
        super.onPostExecute(msg);
        try {
            // The dialog is cancelable and may already be gone, so the dismiss is guarded and any
            // failure ignored.
            if (this.activity.pg != null && this.activity.pg.isShowing()) {
                this.activity.pg.dismiss();
            }
        } catch (Exception e) {
        }
        // A null result means the export finished; any other value is the exception message from
        // writeKmlFile.
        if (msg == null) {
            AppUtils.showMessage(this.activity.getString(R.string.file_saved) + ": " + this.fileName, this.activity.getString(R.string.pref_to_kml), this.activity);
            return;
        }
        AppUtils.showMessage(this.activity.getString(R.string.error) + " : " + msg, this.activity.getString(R.string.trade_error), this.activity);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.pg = new ProgressDialog(this.activity);
        // Style 1 is the horizontal bar, so setMax and setProgress have a visible effect.
        this.activity.pg.setProgressStyle(1);
        this.activity.pg.setMessage(this.activity.getString(R.string.sean_wait));
        this.activity.pg.setCancelable(true);
        this.activity.pg.show();
    }

    protected final void onProgressUpdate(Object... values) {
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        if (progress[0].intValue() == 0) {
            this.activity.pg.setMax(progress[1].intValue());
        }
        if (progress[0].intValue() == 1) {
            this.activity.pg.setProgress(progress[1].intValue());
        }
    }
}
