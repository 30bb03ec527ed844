/*
 * Deletes the selected order positions by GUID in one statement. It then logs them against the
 * order's document GUID, toggles selection mode and reloads the order table.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class DeleteOrderPositionsListener implements DialogInterface.OnClickListener {
	final OrderSecondaryActivity activity;
	
	DeleteOrderPositionsListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This string is not sent to the database; it only builds a readable quoted list for the
		// log. For example, items a and b give ('a','b').
		String SQL = "(";
		StringBuilder placeholders = new StringBuilder();
		Object[] args = new Object[activity.selectedItems.size()];
		for ( int i=0; i<activity.selectedItems.size(); i++ ) {
			SQL += "'"+activity.selectedItems.get(i)+"'";
			SQL = ( i+1 == activity.selectedItems.size() )
					? SQL + ")"
					:  SQL + ",";
			args[i] = String.valueOf(activity.selectedItems.get(i));
			// One ? is added per item, so two items give "?,?", and args lines up with the
			// placeholders by index.
			placeholders.append(i==0 ? "?" : ",?");
		}
		String deleteSQL = "DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE GUID IN ("+placeholders+")";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(deleteSQL, args);
		String documentGuid = ((OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1")).documentGuid;
		AppUtils2.sendLogInBackground("Из заказа "+documentGuid+" удалены позиции: "+SQL, activity);
		OrderSecondaryActivity.toggleSelectionMode(activity);
		new OrderTableLoadTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
