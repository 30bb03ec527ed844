/*
 * On confirmation, deletes every product row of the current order, found by the primary tab's
 * documentGuid. It then logs the deletion in the background, toggles selection mode and reloads
 * the order table on the thread pool.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class DeleteAllOrderProductsListener implements DialogInterface.OnClickListener {
	final OrderSecondaryActivity activity;
	
	DeleteAllOrderProductsListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		OrderPrimaryActivity parent = (OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1");
		String SQL = "DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=?";
		// The delete runs synchronously before the reload task starts, so the reload reads the
		// emptied table.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(SQL, new Object[] { parent.documentGuid });
		AppUtils2.sendLogInBackground("Удалены все товары заказа "+parent.documentGuid, activity);
		OrderSecondaryActivity.toggleSelectionMode(activity);
		new OrderTableLoadTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
