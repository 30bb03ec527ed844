/*
 * Button that toggles the journal's selection mode, the same call that follows a bulk delete.
 */
package com.welmedor.main;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	RefreshClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		JournalActivity.toggleSelectionMode(activity);
	}
}
