/*
 * Opens the filter screen from the journal. A tabId extra is attached only when the current tab is
 * the filterable one.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class FilterClickListener implements View.OnClickListener
{
	final JournalActivity activity;

	FilterClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		final Intent intent = new Intent( activity, FilterActivity.class );
		if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.filterableTab ) ) )
			intent.putExtra( "tabId", StringRes.filterableTab );
		activity.startActivity( intent );
	}
}
