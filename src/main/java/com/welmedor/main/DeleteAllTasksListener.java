/*
 * Dialog button handler that deletes every DOCUMENT_TASK_INFO row of the activity's current task,
 * logs the deletion, toggles select mode and reloads the task list on the thread pool.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

final class DeleteAllTasksListener implements DialogInterface.OnClickListener {

	final TaskSecondaryActivity activity;
	
	DeleteAllTasksListener(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		 String myQuery = "DELETE FROM DOCUMENT_TASK_INFO WHERE DocID=?";
		 //выполняем удаление
		 SQLiteDatabase myDB = AppUtils2.dbHelper.getWritableDatabase();
		 // taskGuid is bound as a parameter, and the reload below starts only after this
		 // synchronous delete has returned.
		 myDB.execSQL(myQuery, new Object[] { activity.taskGuid });
		 //пишем в лог для потомков
		 AppUtils2.sendLogInBackground("Удалены все задачи задания "+activity.taskGuid, activity);
		 //снимаем какой был выбор
		 TaskSecondaryActivity.toggleSelectMode(activity);
		 //кидаем заново процедуру загрузки списка задач
		 new TaskTableLoader(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
	}

}
