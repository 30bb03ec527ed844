/*
 * Dialog button handler that finishes the activity held as its context; the context passed in must
 * be an Activity, or the cast fails on click.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener
{
	private final Context context;
	
	FinishActivityListener(Context context)
	{
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		((Activity)context).finish();
	}
}
