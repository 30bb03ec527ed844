/*
 * Reloads the task list when a broadcast's int extra tab equals the tasks tab id; a missing extra
 * reads as 0. If the activity has no taskGuid yet, the receiver first takes the GUID extra so the
 * loader can use it.
 */
package com.welmedor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

final class TaskUpdateReceiver extends BroadcastReceiver {

	final TaskSecondaryActivity activity;
	
	TaskUpdateReceiver(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}
	
	public final void onReceive(Context c, Intent i) {
		if (i.getIntExtra("tab", 0)==StringIds2.tab_tasks) {
			//получаем новые данные в адаптер и обновляем список
			if (activity.taskGuid==null) {activity.taskGuid = i.getStringExtra("GUID");}
			AppUtils2.sendLogInBackground("Обновили задачи!", c);
			new TaskTableLoader(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
