/*
 * Loads the diagnostic log into the log activity's text view in the background. onPreExecute
 * writes a header with gps_service.lastStatus and the GSM signal, plus the license date unless
 * only_log is set, and shows a spinner; doInBackground builds the cell history and log text;
 * onPostExecute appends that text and closes the spinner.
 */
package com.selvetec.traker;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

final class LogLoadTask extends AsyncTask {
    final log activity;

    LogLoadTask(log logVar) {
        this.activity = logVar;
    }

    private String readLogText() {
        int i;
        String logList = "";
        for (int i3 = 0; i3 < gps_service.cellHistory.size(); i3++) {
            // Each cell id is put in front of the text so far, so a history of 1, 2, 3 reads "[3]
            // [2] [1] ", newest first.
            logList = "[" + ((Integer) gps_service.cellHistory.get(i3)).toString() + "] " + logList;
        }
        String logList2 = new StringBuilder(String.valueOf("")).append("\n").append("Cell: ").append(logList).append("\n\n").toString();
        try {
            // The row cap is 500 when home.useAltServer is set and 5000 otherwise.
            if (home.useAltServer) {
                i = 500;
            } else {
                i = 5000;
            }
            // Rows come newest first by fid, each shown as its time of day, a space and the text.
            Cursor cursorGet = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT time(pTime), pText FROM sean_log ORDER BY fid DESC LIMIT " + Integer.toString(i) + ";", null);
            // No cursor or no rows returns just the cell section.
            if (cursorGet == null || cursorGet.getCount() <= 0) {
                if (cursorGet != null) {
                    cursorGet.close();
                }
                return logList2;
            }
            cursorGet.moveToFirst();
            for (int i4 = 0; i4 < cursorGet.getCount(); i4++) {
                logList2 = new StringBuilder(String.valueOf(logList2)).append(cursorGet.getString(0)).append(" ").append(cursorGet.getString(1)).append("\n").toString();
                cursorGet.moveToNext();
            }
            cursorGet.close();
            return logList2;
        } catch (Throwable readException) {
            // A read failure is logged and the text built so far is still returned, so the cell
            // section still shows.
            gps_timer.logAsync("Ош.лога:" + readException.getLocalizedMessage(), 0);
            return logList2;
        }
    }

    protected final Object doInBackground(Object... params) {
        return readLogText();
    }

    protected final void onPostExecute(Object text) {
        String logList = (String) text;
        super.onPostExecute(logList);
        this.activity.tv1.append(logList);
        try {
            if (this.activity.pg != null && this.activity.pg.isShowing()) {
                this.activity.pg.dismiss();
            }
        } catch (Exception e) {
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.tv1.setText("IMEI: " + gps_service.lastStatus);
        this.activity.tv1.append("\n");
        this.activity.tv1.append("GSM: " + Integer.toString(CellSignalListener.signalQuality) + "%");
        if (!this.activity.only_log) {
            this.activity.tv1.append(", license: " + log.DateValid);
        }
        this.activity.pg = new ProgressDialog(this.activity);
        // Style 0 is the indeterminate spinner.
        this.activity.pg.setProgressStyle(0);
        this.activity.pg.setMessage(this.activity.getString(R.string.sean_wait));
        this.activity.pg.setCancelable(true);
        this.activity.pg.show();
    }

    protected final void onProgressUpdate(Object... text) {
        String[] log = (String[]) text;
        super.onProgressUpdate(log);
        this.activity.tv1.append(log[0]);
    }
}
