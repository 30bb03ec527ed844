/*
 * Dialog listener that ignores every button, leaving the dialog's default dismissal as the only
 * effect.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final JournalActivity activity;
	
	NoOpDialogListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		return;
	}
}
