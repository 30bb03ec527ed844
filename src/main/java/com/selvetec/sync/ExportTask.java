package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Exports data for support; with its dialog it then asks what to do with the file (LogFileDialogListener).
 * type 1: a log table of selvetec.db as CSV (sub 0 = sean_log, 1 = gps_log, 2 = cell_log);
 * type 2: a copy of selvetec.db; type 3: a copy of selvetec_trade.db.
 */
public final class ExportTask extends AsyncTask<Integer, Void, String> {
	private static final String[] LOG_TABLES = {"sean_log", "gps_log", "cell_log"};

	private final Context context;
	private final int type;
	private final int sub;
	private final boolean showUi;
	private final Object extra;
	private ProgressDialog progressDialog;
	private File exportFile;

	public ExportTask(Context context, int type, int sub, boolean showUi, Object extra) {
		this.context = context;
		this.type = type;
		this.sub = sub;
		this.showUi = showUi;
		this.extra = extra;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showUi) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.wait) + "...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected final String doInBackground(Integer... params) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/");
			if (!dir.exists())
				dir.mkdirs();
			if (type == 1) {
				String table = LOG_TABLES[Math.max(0, Math.min(sub, LOG_TABLES.length - 1))];
				exportFile = new File(dir, table + "_" + gps_service.lastStatus + ".csv");
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportFile), "UTF-8"));
				Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
				try {
					String[] columns = cursor.getColumnNames();
					writer.write(android.text.TextUtils.join(";", columns));
					writer.newLine();
					while (cursor.moveToNext()) {
						for (int i = 0; i < columns.length; i++) {
							if (i > 0)
								writer.write(";");
							if (!cursor.isNull(i))
								writer.write(cursor.getString(i).replace(";", ",").replace("\n", " "));
						}
						writer.newLine();
					}
				} finally {
					cursor.close();
					writer.close();
				}
			} else {
				String dbName = type == 2 ? "selvetec.db" : "selvetec_trade.db";
				exportFile = new File(dir, dbName.replace(".db", "_" + gps_service.lastStatus + ".db"));
				FileInputStream in = new FileInputStream(context.getDatabasePath(dbName));
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(exportFile);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0)
						out.write(buffer, 0, read);
				} finally {
					try {
						in.close();
					} finally {
						if (out != null)
							out.close();
					}
				}
			}
			gps_timer.logAsync("Экспорт: " + exportFile.getName(), 0);
			return null;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.экспорта: " + e.getLocalizedMessage(), 0);
			return e.getLocalizedMessage();
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
		}
		if (result != null) {
			if (showUi)
				AppUtils.showMessage(context, context.getString(R.string.trade_error) + ": " + result, true);
			return;
		}
		if (showUi)
			AppUtils.showLogFileDialog(context, exportFile.getAbsolutePath());
	}
}
