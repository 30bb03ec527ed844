package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Dialog button handler, built with a task activity, whose click performs no action of its own.
 */
final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
	final TaskSecondaryActivity activity;
	
	EmptyDialogClickListener (TaskSecondaryActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {}
}
