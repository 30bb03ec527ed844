package com.selvetec.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Registers a photo or video file in photo_log, where the exchange (sendPhotos) finds it.
 * Parameters: [0] path (String or File); [1] comment or document code; [2] goods GUID or other
 * extra; [3] trade point code (cod_clients_tt); [4] task id (Integer).
 */
public final class PhotoSaveTask extends AsyncTask<Object, Void, String> {
	private final Context context;

	public PhotoSaveTask(Context context) {
		this.context = context;
	}

	private static String param(Object[] params, int index) {
		if (params.length > index && params[index] != null)
			return params[index].toString();
		return null;
	}

	@Override
	protected final String doInBackground(Object... params) {
		String path = param(params, 0);
		if (path == null)
			return context.getString(R.string.not_found);
		File file = new File(path);
		if (!file.exists())
			return context.getString(R.string.not_found) + ": " + file.getName();
		try {
			String lowerPath = path.toLowerCase();
			ContentValues cv = new ContentValues();
			// pTime is UTC, as datetime('now') writes it: the exchange reads it back with strftime('%s',pTime).
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			cv.put("pTime", utc.format(new Date(file.lastModified())));
			cv.put("pPath", path);
			if (param(params, 1) != null)
				cv.put("comment", param(params, 1));
			cv.put("goods_guid", param(params, 2));
			cv.put("cod_clients_tt", param(params, 3));
			if (params.length > 4 && params[4] instanceof Integer)
				cv.put("task_id", (Integer) params[4]);
			cv.put("photo_type", (lowerPath.endsWith(".mp4") || lowerPath.endsWith(".3gp")) ? 99 : 0);
			double[] coord = AppUtils.getLastLocation(context);
			if (coord != null) {
				cv.put("longitude", coord[0]);
				cv.put("latitude", coord[1]);
			}
			if (AppUtils.tradeDbHelper.getWritableDatabase().insert("photo_log", null, cv) < 0)
				return context.getString(R.string.trade_error);
			gps_timer.logAsync("Фото сохранено: " + file.getName(), 0);
			return null;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.сохранения фото: " + e.getLocalizedMessage(), 0);
			return e.getLocalizedMessage();
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null)
			AppUtils.showMessage(context, context.getString(R.string.file_saved), false);
		else
			AppUtils.showMessage(context, result, true);
	}
}
