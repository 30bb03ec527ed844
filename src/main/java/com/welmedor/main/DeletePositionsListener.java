package com.welmedor.main;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

final class DeletePositionsListener implements DialogInterface.OnClickListener {

	final TaskSecondaryActivity activity;
	
	DeletePositionsListener(TaskSecondaryActivity taskSecondaryActivity) {
		activity = taskSecondaryActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String myQuery = "DELETE FROM DOCUMENT_TASK_INFO WHERE GUID IN ";
		String myValue = "(";
		String myPlaceholders = "(";
		// One ? per selected item, bound to myArgs. myValue is the same list quoted and is used
		// only in the log message.
		Object[] myArgs = new Object[activity.items.size()];
		for (int i=0; i<activity.items.size(); i++) {
			//заполняем строку значений для удаления
			myValue += "'"+activity.items.get(i)+"'";
			myPlaceholders += "?";
			myArgs[i] = activity.items.get(i);
			//либо пихаем следующее значение либо закрываем скобку
			if ((i+1)==activity.items.size() ) { myValue+=")"; myPlaceholders+=")"; } else { myValue+=","; myPlaceholders+=","; }
		}
		//выполняем удаление
		SQLiteDatabase myDB = AppUtils2.dbHelper.getWritableDatabase();
		// Values are passed as bound arguments, so item text needs no escaping in the statement.
		myDB.execSQL(myQuery+myPlaceholders, myArgs);
		//пишем в лог для потомков
		AppUtils2.sendLogInBackground("Из задания "+activity.taskGuid+" удалены позиции: "+myValue, activity);
		//снимаем какой был выбор
		TaskSecondaryActivity.toggleSelectMode(activity);
		//кидаем заново процедуру загрузки списка задач
		new TaskTableLoader(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}

}
