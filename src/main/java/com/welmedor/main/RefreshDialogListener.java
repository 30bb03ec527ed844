/*
 * Dialog listener that starts the journal's update download whichever button is pressed; neither
 * parameter is read.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class RefreshDialogListener implements DialogInterface.OnClickListener
{
	final JournalActivity activity;
	
	RefreshDialogListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( DialogInterface which, int which1 )
	{
		JournalActivity.downloadUpdate(activity);
	}
}
