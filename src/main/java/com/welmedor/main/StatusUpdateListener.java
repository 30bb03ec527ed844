/*
 * List-dialog handler that writes the chosen item's text into A06 of the DOCUMENT_TASK row with
 * the stored GUID. It then broadcasts refresh_tab for the task tab and cancels the dialog.
 */
package com.welmedor.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class StatusUpdateListener implements DialogInterface.OnClickListener
{
	private final CharSequence[] items;
	private final String guid;
	private final Context context;
	
	StatusUpdateListener(CharSequence[] items, String guid, Context context)
	{
		this.items = items;
		this.guid = guid;
		this.context = context;
	}
	
	/**
	 * itemNo is the index of the clicked list entry and must fall within items.
	 */
	public final void onClick(DialogInterface dialog, int itemNo)
	{
    	// String.valueOf turns a null guid into the text "null", which then matches no row.
    	AppUtils2.dbHelper.getWritableDatabase().execSQL("UPDATE DOCUMENT_TASK SET A06=? WHERE GUID=?", new Object[] {String.valueOf(items[itemNo]), String.valueOf(guid)});
    	Intent intent = new Intent("refresh_tab");
    	intent.putExtra("tab", StringRes.taskTab);
    	context.sendBroadcast(intent);
    	dialog.cancel();
	}
}
