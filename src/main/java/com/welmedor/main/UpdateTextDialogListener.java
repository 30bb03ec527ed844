/*
 * Saves the edited text into the A060 column of one order row and reloads the order table; it runs
 * for any button, since which is not checked. Single quotes are removed first, so "it's" is stored
 * as "its".
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

final class UpdateTextDialogListener implements DialogInterface.OnClickListener {
	final OrderSecondaryActivity activity;
	private final EditText text;
	private final String guid;
	
	UpdateTextDialogListener(OrderSecondaryActivity activity, EditText text, String guid) {
		this.activity = activity;
		this.text = text;
		this.guid = guid;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String s = "UPDATE DOCUMENT_ORDER_PRODUCT SET A060=? WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(s, new Object[] { text.getText().toString().replaceAll("'", ""), guid });
		new OrderTableLoadTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
