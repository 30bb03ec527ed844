package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvetec.sync.CommandSyncTask;

/**
 * Command alarm (action com.selvetec.tracker.COMMAND_INTENT, armed by bootupreceiver and
 * ActivityHost every 10 minutes): fetches and runs the server commands (CommandSyncTask), which
 * also refreshes the mileage and the widgets, and syncs messages and tasks when their settings are on.
 */
public class commands_timer extends BroadcastReceiver {

	private static CommandSyncTask task = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (AppUtils.dbHelper == null)
				AppUtils.dbHelper = new SelvetecDbHelper(context.getApplicationContext());
			if (AppUtils.tradeDbHelper == null)
				AppUtils.tradeDbHelper = new TradeDbHelper(context.getApplicationContext());
			if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
				task = new CommandSyncTask(context.getApplicationContext());
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				gps_timer.logAsync("Идет синхр. команд!", 0);
			}
			// messages (command 6) and tasks (command 8) of the monitoring server, when their sync is on
			if (prefs_trade.getSyncMessages(context))
				AppUtils.startService(context, new Intent(context, etap_2_service.class).putExtra("command", 6));
			if (prefs_trade.getSyncTasks(context))
				AppUtils.startService(context, new Intent(context, etap_2_service.class).putExtra("command", 8));
		} catch (Exception e) {
			gps_timer.logAsync("Ош.таймера команд: " + e.getLocalizedMessage(), 0);
		}
	}
}
