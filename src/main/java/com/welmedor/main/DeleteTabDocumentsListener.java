/*
 * Deletes the documents selected in the journal's current tab once the delete confirmation is
 * accepted. The selected GUIDs come from the tab's activity and are turned into a parameterised IN
 * list, and the tab's tag picks which tables are cleared. After a delete it broadcasts
 * "refresh_tab" with the tab's string id so the list reloads, and sends a log line in the
 * background. A tab with no delete rule only shows a toast, and in either case selection mode is
 * then switched off.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

final class DeleteTabDocumentsListener implements android.content.DialogInterface.OnClickListener {
	final JournalActivity activity;
	
	DeleteTabDocumentsListener(JournalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Activity anyTabActivity = activity.getLocalActivityManager().getCurrentActivity();
		// Only a tab activity that is an InTabActivity holds a selection list; for any other tab
		// activity the click does nothing.
		if(anyTabActivity instanceof InTabActivity) {
		InTabActivity tabActivity = (InTabActivity) anyTabActivity;
		
		//список GUID выбранных документов для условия IN
		String sqlGuid = "(";
		String guidList = "(";
		String[] guids = new String[tabActivity.items.size()];
		// Builds two lists side by side: sqlGuid gets one "?" per item for binding, and guidList
		// gets the quoted values for the log text only. With selected items a and b, sqlGuid ends
		// as "(?,?)" and guidList as "('a','b')", because the closing bracket is added on the last
		// item.
		for (int i = 0; i < tabActivity.items.size(); i++) {
			guids[i] = String.valueOf(tabActivity.items.get(i));
			sqlGuid += "?";
			guidList += "'" + guids[i] + "'";
			if ((i + 1) == tabActivity.items.size()) {
				sqlGuid += ")";
				guidList += ")";
			} else {
				sqlGuid += ",";
				guidList += ",";
			}
		}
		
		// An empty selection leaves sqlGuid as a bare "(", so the method returns here before any
		// statement uses it.
		if (tabActivity.items.size() == 0) {
			return;
		}
		
		// In each document branch the child rows, keyed by DocID, are deleted before the header
		// rows, keyed by GUID. The guids array supplies the bound values in the same order as the
		// placeholders.
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.orders))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ORDER_PRODUCT " +
					"WHERE DocID IN " + sqlGuid, guids);		
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ORDER " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.orders);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены заказы: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.merchandising))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MERCH_PRODUCT " +
					"WHERE DocID IN " + sqlGuid, guids);		
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MERCH " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.merchandising);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены мерч-ги: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.backProducts))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT " +
					"WHERE DocID IN " + sqlGuid, guids);		
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_BACKPRODUCT " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.backProducts);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены возвраты: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.movements))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MOVEMENT_PRODUCT " +
					"WHERE DocID IN " + sqlGuid, guids);		
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MOVEMENT " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.movements);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены перемещения: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.cash))) {
			// Cash documents, like visits below, are removed from a single table with no child
			// rows.
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_CASH " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.cash);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены DOCUMENT_CASH: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.visits))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_VISIT " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.visits);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены DOCUMENT_VISIT: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.photos))) {
			// File names are read before the rows are deleted, because the rows are where the
			// paths are kept; a null name is skipped and a file that does not exist is left alone.
			Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(
					"SELECT FileName FROM CATALOG_PHOTOS WHERE GUID IN " + sqlGuid, guids);
			try {
				while (cursor.moveToNext()) {
					String file = cursor.getString(0);
					if (file == null) {
						continue;
					}
					File rm = new File(file);
					if (rm.exists()) {
						rm.delete();
					}
				}
			} finally {
				cursor.close();
			}
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM CATALOG_PHOTOS " +
					"WHERE GUID IN " + sqlGuid, guids);
			// Photo links in DOCUMENT_PHOTOS are matched on A04 rather than GUID.
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_PHOTOS " +
					"WHERE A04 IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.photos);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены фото: " + guidList, activity);
		} else 
		if (activity.tabHost.getCurrentTabTag().equals(activity.getString(Strings.tasks))) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_TASK_INFO " +
					"WHERE DocID IN " + sqlGuid, guids);
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_TASK " +
					"WHERE GUID IN " + sqlGuid, guids);
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", Strings.tasks);
			activity.sendBroadcast(intent);
			AppUtils2.sendLogInBackground("Удалены задачи: " + guidList, activity);
		} else {
			// A tab without a matching branch deletes nothing and just shows a centred "not
			// available" toast.
			Toast notFound = Toast.makeText(activity, 
					activity.getString(Strings.notAvailable) + "!", Toast.LENGTH_SHORT);
			notFound.setGravity(Gravity.CENTER, notFound.getXOffset() / 2, notFound.getYOffset() / 2);
			notFound.show();
		}
		// Runs after every branch, including the toast, so selection mode is switched off whenever
		// there was a selection.
		JournalActivity.toggleSelectionMode(activity);
		
		}
	}
}
