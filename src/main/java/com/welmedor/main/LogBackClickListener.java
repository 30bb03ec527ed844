/*
 * Back button of the log screen. It returns to the journal unless the screen was opened only to
 * show the log, and in that case the click does nothing.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class LogBackClickListener implements View.OnClickListener
{
	final LogActivity activity;

	LogBackClickListener( LogActivity logActivity ) {
		activity = logActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		if ( !activity.onlyLog ) {
			Intent intent = new Intent( activity.getApplicationContext(), JournalActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			// The activity hosting the clicked view is finished, so the log screen closes after
			// the journal is brought forward.
			activity.startActivity( intent );
			((Activity) v.getContext()).finish();
		}
	}
}
