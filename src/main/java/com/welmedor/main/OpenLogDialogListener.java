/*
 * Dialog button handler that opens LogActivity from the stored context, marking the launch with
 * only_log set to true so that activity can tell this entry point apart.
 */
package com.welmedor.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenLogDialogListener implements DialogInterface.OnClickListener
{
	private final Context context;
	
	OpenLogDialogListener(Context context)
	{
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("only_log", true);
        context.startActivity(intent);
	}
}
