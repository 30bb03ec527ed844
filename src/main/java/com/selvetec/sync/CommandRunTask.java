package com.selvetec.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

/**
 * Takes on the next unprocessed command that CommandSyncTask received: writes it to the log and
 * marks it processed (is_process=1), so that the next SyncCommands reports it back to the server,
 * which then lets it be deleted.
 */
final class CommandRunTask extends AsyncTask<Integer, Void, Void> {
	private final Context context;
	private final String command;
	private final String commandFrom;
	private final int commandId;
	private final int fid;

	CommandRunTask(Context context, String command, String commandFrom, int commandId, int fid) {
		this.context = context;
		this.command = command;
		this.commandFrom = commandFrom;
		this.commandId = commandId;
		this.fid = fid;
	}

	@Override
	protected final Void doInBackground(Integer... params) {
		try {
			gps_timer.logAsync("Команда " + Integer.toString(commandId) + (commandFrom != null ? " от " + commandFrom : "") + ": " + command, 0);
			AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE commands SET is_process=1 WHERE fid=?", new Object[] {fid});
		} catch (Exception e) {
			gps_timer.logAsync("Ош.команды: " + e.getLocalizedMessage(), 0);
		}
		return null;
	}
}
