package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Service command 1: sends the queued mails of mail_log (isSend = 0) over SMTP, oldest first, and
 * marks each one sent (isSend = 1; DbCleanupTask later deletes them with their attachments).
 */
final class ObjectsTask extends AsyncTask<Integer, Void, Integer> {
	public Context context = null;
	final etap_2_service service;

	private ObjectsTask(etap_2_service service) {
		this.service = service;
	}

	ObjectsTask(etap_2_service service, byte b) {
		this(service);
	}

	@Override
	protected final Integer doInBackground(Integer... params) {
		int sent = 0;
		try {
			if (AppUtils.dbHelper == null)
				AppUtils.dbHelper = new SelvetecDbHelper(this.context);
			List<String[]> rows = new ArrayList<String[]>();
			Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT fid, pEmail, pSubject, pText, pAttach FROM mail_log WHERE isSend = 0 ORDER BY fid ASC LIMIT 50", null);
			while (cursor.moveToNext()) {
				rows.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4) });
			}
			cursor.close();
			for (String[] row : rows) {
				if (AppUtils.sendQueuedMail(this.context, row[1], row[2], row[3], row[4])) {
					AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE mail_log SET isSend = 1 WHERE fid = ?", new Object[] { row[0] });
					sent++;
				} else {
					gps_timer.logAsync("Почта не отправлена: " + row[2], 0);
					break;
				}
			}
			if (rows.size() > 0)
				gps_timer.logAsync("Почта: отправлено " + Integer.toString(sent) + " из " + Integer.toString(rows.size()), 0);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.отправки почты: " + e.getLocalizedMessage(), 0);
		}
		return sent;
	}
}
